/*
 * A Gson reply carrying a saved flag and the new challenge's id; either stays null when its key is
 * missing.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiSendChallengeResponse {
    @SerializedName("saved")
    @Expose
    var saved: Boolean? = null

    @SerializedName("challengeId")
    @Expose
    var challengeId: String? = null
}
