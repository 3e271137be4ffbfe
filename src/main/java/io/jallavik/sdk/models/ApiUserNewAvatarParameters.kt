/*
 * Request body for renaming a player's avatar. The internal constructor fills every field, taking
 * the token from PFIConstants and the id from the given player, and Gson writes each field under
 * its @SerializedName key.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIPlayer

class ApiUserNewAvatarParameters {

    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("playerId")
    @Expose
    var playerId: String? = null
    @SerializedName("AvatarName")
    @Expose
    var avatarName: String? = null

    constructor()

    internal constructor(player: PFIPlayer?, avatarName: String) {
        this.token = PFIConstants.TOKEN
        this.playerId = player?.playerId
        this.avatarName = avatarName
    }
}
