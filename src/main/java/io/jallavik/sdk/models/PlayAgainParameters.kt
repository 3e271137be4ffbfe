/*
 * Pairs the shared token with a game session id. There is no empty constructor and token is
 * non-null, so every instance is built with both set.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants

class PlayAgainParameters {
    @SerializedName("token")
    @Expose
    var token: String

    @SerializedName("gameSessionId")
    @Expose
    var gameSessionId: String? = null

    constructor(gameSessionId: String) {
        token = PFIConstants.TOKEN
        this.gameSessionId = gameSessionId
    }
}
