/*
 * Body for creating a session for a game lobby. The internal constructor copies the app id from
 * the configuration, and the lobby's id, server host name and host player identity from the lobby,
 * under the mixed upper-case and camel-case keys the JSON uses.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.GameLobby
import io.jallavik.sdk.config.PFIConfiguration

class CreateSessionGameLobby {

    @SerializedName("APP_ID")
    @Expose
    var appid: String? = null
    @SerializedName("GAME_LOBBY_ID")
    @Expose
    var gamelobbyid: String? = null
    @SerializedName("ServerHostName")
    @Expose
    var serverHostName: String? = null
    @SerializedName("SENSOR_ID")
    @Expose
    var sensorid: String? = null
    @SerializedName("HostPlayerNickname")
    @Expose
    var hostPlayerNickname: String? = null
    @SerializedName("HostPlayerId")
    @Expose
    var hostPlayerId: String? = null

    /**
     * The no-argument constructor leaves every field null, for Gson or for callers that set the
     * fields themselves.
     */
    constructor()

    internal constructor(configuration: PFIConfiguration, gameLobby: GameLobby) {
        this.appid = configuration.appId
        this.gamelobbyid = gameLobby.gameLobbyId
        this.serverHostName = gameLobby.serverHostName
        this.hostPlayerNickname = gameLobby.hostPlayerNickname
        this.hostPlayerId = gameLobby.hostPlayerId
    }
}
