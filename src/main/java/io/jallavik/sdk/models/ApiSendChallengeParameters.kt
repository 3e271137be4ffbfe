/*
 * Internal request body for sending a challenge. The init block sets the shared token and builds
 * the challenge payload from the configuration, the parameters and the optional player, so each
 * instance can be serialized as soon as it is constructed.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.SendChallengeParameters
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.config.PFIPlayer

/**
 * Used for send challenge
 */
internal class ApiSendChallengeParameters(
    config: PFIConfiguration,
    params: SendChallengeParameters,
    player: PFIPlayer?
) {
    @Expose
    @SerializedName("token")
    var token: String? = null

    /**
     *Create a challenge on sensor/Player
     */
    @Expose
    @SerializedName("challenge")
    var challenge: SendChallenge? = null

    init {
        this.token = PFIConstants.TOKEN
        this.challenge = SendChallenge(config, params, player)
    }
}
