/*
 * Describes a player joining a game session, as a Gson-mapped object keyed by each
 * @SerializedName. The internal constructor takes the session id from the GameSession and
 * everything else from the configuration.
 */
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
        // The phone, nick and id are the local ones: they name the player who joins.
        phoneid = config.phoneId
        gamesessionid = gameSession.gameSessionId
        // Both the nick and the id are null when config.player is null, while the phone and
        // session ids are still set.
        playerNick = config.player?.nickname
        playerid = config.player?.playerId
    }
}
