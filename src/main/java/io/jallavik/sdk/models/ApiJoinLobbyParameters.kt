/*
 * Gson request body for joining a lobby; the internal constructor fills the token from a shared
 * constant and wraps the configuration and lobby in a player entry.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.GameLobby
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration

class ApiJoinLobbyParameters() {
    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("gameLobbyPlayer")
    @Expose
    var gameLobbyPlayer: GameJoinLobbyPlayer? = null

    internal constructor(
        configuration: PFIConfiguration,
        gameLobby: GameLobby
    ) : this() {
        this.token = PFIConstants.TOKEN
        this.gameLobbyPlayer = GameJoinLobbyPlayer(configuration, gameLobby)
    }
}
