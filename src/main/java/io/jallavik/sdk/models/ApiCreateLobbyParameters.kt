/*
 * Builds the request body for creating a lobby, pairing the shared token with lobby parameters
 * built from the configuration, the player's nickname and a sensor id.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration

internal class ApiCreateLobbyParameters {
    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("gameLobby")
    @Expose
    var gameLobby: GameLobbyParams? = null

    /**
     * Leaves both fields null; only the second constructor fills them.
     */
    constructor()

    constructor(configuration: PFIConfiguration, playerNickname: String,
                sensorId: String) {
        this.token = PFIConstants.TOKEN
        this.gameLobby = GameLobbyParams(configuration, playerNickname, sensorId)
    }
}
