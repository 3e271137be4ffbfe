/*
 * Request body asking for the sensors of one owner. The internal constructor copies the shared
 * token and sends the player's playerId under "OwnerId", which is left null when there is no
 * player.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIPlayer

class ApiUserSensorsParameters {

    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("OwnerId")
    @Expose
    var ownerId: String? = null

    constructor()

    internal constructor(player: PFIPlayer?) {
        this.token = PFIConstants.TOKEN
        this.ownerId = player?.playerId
    }
}
