/*
 * A Gson model pairing a found flag with the challenges; both stay null when their keys are absent
 * from the JSON.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiFoundChallenges {
    @SerializedName("found")
    @Expose
    var found: Boolean? = null

    @SerializedName("challenges")
    @Expose
    var challenges: List<FindTomeChallenge>? = null
}
