/*
 * Builds the request body for creating a game session. It holds a name, an audience flag, the
 * shared token and a nested lobby built from the configuration and the GameLobby.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.GameLobby
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration

internal class ApiCreateGameSessionParameters {
    @SerializedName("name")
    @Expose
    var name: String? = null
    /**
     * This JSON key starts with a capital letter, unlike the other keys here, so renaming it
     * changes the JSON sent.
     */
    @SerializedName("TakesAudience")
    @Expose
    var takesAudience: Boolean? = null
    @SerializedName("gameLobby")
    @Expose
    var gameLobby: CreateSessionGameLobby? = null
    @SerializedName("token")
    @Expose
    var token: String? = null

    constructor()

    constructor(gameName: String,
                configuration: PFIConfiguration,
                gameLobby: GameLobby,
                takesAudience: Boolean = false) {
        this.name = gameName
        this.takesAudience = takesAudience
        this.gameLobby = CreateSessionGameLobby(configuration, gameLobby)
        token = PFIConstants.TOKEN
    }
}
