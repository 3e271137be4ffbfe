/*
 * Builds a request body that names a challenge and the asking player, along with the shared token.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIPlayer

internal class ApiGetChallengeAttemptsParameters {
    @SerializedName("challengeId")
    @Expose
    var challengeId: String? = null
    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("playerId")
    @Expose
    var playerId: String? = null

    /**
     * There is no empty constructor, so every instance gets the token.
     */
    constructor(challengeId: String?, player: PFIPlayer?) {
        this.challengeId = challengeId
        this.token = PFIConstants.TOKEN
        // A null player leaves playerId null rather than an empty string.
        this.playerId = player?.playerId
    }
}
