/*
 * A Gson model pairing a found flag with the attempt list; both stay null when their keys are
 * absent.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiChallengeAttempts {
    @SerializedName("found")
    @Expose
    var found: Boolean? = null

    @SerializedName("challengeAttempts")
    @Expose
    var challengeAttempts: List<ApiChallengeAttempt>? = null
}
