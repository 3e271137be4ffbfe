/*
 * Body for joining a game lobby. The secondary constructor delegates to the empty primary one,
 * then fills in the lobby id, the phone id, the configured player's id and nickname, and the
 * user's last known coordinates.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.GameLobby
import io.jallavik.sdk.PFISDKJallavik
import io.jallavik.sdk.config.PFIConfiguration

class GameJoinLobbyPlayer() {

    @SerializedName("GAME_LOBBY_ID")
    @Expose
    var gamelobbyid: String? = null

    @SerializedName("PHONE_ID")
    @Expose
    var phoneid: String? = null

    @SerializedName("NickName")
    @Expose
    var nickName: String? = null

    @SerializedName("PLAYER_ID")
    @Expose
    var playerid: String? = null

    @SerializedName("geoLon")
    @Expose
    var geoLon:Double? = null

    @SerializedName("geoLat")
    @Expose
    var geoLat:Double? = null

    internal constructor(configuration: PFIConfiguration, gameLobby: GameLobby) : this() {

        this.gamelobbyid = gameLobby.gameLobbyId
        this.phoneid = configuration.phoneId
        // With no configured player, playerid and nickName stay null.
        configuration.player?.let {
            this.playerid = it.playerId
            this.nickName = it.nickname
        }
        // Both coordinates stay null when the SDK has no user location.
        this.geoLon = PFISDKJallavik.userLocation?.longitude
        this.geoLat = PFISDKJallavik.userLocation?.latitude
    }
}
