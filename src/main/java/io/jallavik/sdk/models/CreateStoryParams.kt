/*
 * Parameters for creating a story in a game session. The internal constructor assembles them in
 * one pass from the player, the app configuration, the session id and a GameConfiguration, which
 * supplies the name, description and JSON content.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.GameConfiguration
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.config.PFIPlayer

class CreateStoryParams {

    @SerializedName("Description")
    @Expose
    var description: String? = null
    @SerializedName("GAME_SESSION_ID")
    @Expose
    var gamesessionid: String? = null
    @SerializedName("Name")
    @Expose
    var name: String? = null
    @SerializedName("PLAYER_ID")
    @Expose
    var playerid: String? = null
    @SerializedName("HostNickName")
    @Expose
    var hostNickName: String? = null
    @SerializedName("APP_ID")
    @Expose
    var appid: String? = null
    @SerializedName("PLAYFIELD_ID")
    @Expose
    var playfieldid: Any? = null
    @SerializedName("Version")
    @Expose
    var version: String? = null
    @SerializedName("JSONFile")
    @Expose
    var jsonFile: String? = null

    /**
     * There is no no-argument constructor, so every instance comes from this constructor inside
     * the module.
     */
    internal constructor(player: PFIPlayer?, config: PFIConfiguration, gameSessionId: String, gameConfiguration: GameConfiguration) {

        this.description = gameConfiguration.description
        this.gamesessionid = gameSessionId
        this.name = gameConfiguration.name
        this.playerid = player?.playerId
        this.hostNickName = player?.nickname
        this.appid = config.appId
        // The playfield id is typed Any and is always null from this constructor.
        this.playfieldid = null
        // The version is the fixed string "1.0" and is not read from any configuration.
        this.version = "1.0"
        this.jsonFile = gameConfiguration.configJson
    }
}
