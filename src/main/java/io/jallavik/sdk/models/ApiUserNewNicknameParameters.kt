/*
 * Request body for changing a player's nickname. The internal constructor takes the shared token
 * from PFIConstants and the id from the player, which stays null when no player is given, and
 * sends the new name under the key "NewNickName".
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIPlayer

class ApiUserNewNicknameParameters {

    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("playerId")
    @Expose
    var playerId: String? = null
    @SerializedName("NewNickName")
    @Expose
    var newNickname: String? = null

    constructor()

    internal constructor(player: PFIPlayer?, newNickname: String) {
        this.token = PFIConstants.TOKEN
        this.playerId = player?.playerId
        this.newNickname = newNickname
    }
}
