package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.GameSession
import io.jallavik.sdk.config.PFIConfiguration

class JoinGameSessionPlayer {

    @SerializedName("PHONE_ID")
    @Expose
    var phoneid: String? = null

    @SerializedName("GAME_SESSION_ID")
    @Expose
    var gamesessionid: String? = null

    @SerializedName("PlayerNick")
    @Expose
    var playerNick: String? = null

    @SerializedName("PLAYER_ID")
    @Expose
    var playerid: String? = null

    constructor()

    internal constructor(config: PFIConfiguration, gameSession: GameSession) {
        // Only the phone id comes from the local configuration.
        phoneid = config.phoneId
        gamesessionid = gameSession.gameSessionId
        // The nick and id are taken from the session's creator, not from the local player.
        playerNick = gameSession.createdByPlayerNick
        playerid = gameSession.createdByPlayerId
    }
}
