/*
 * Request body for creating an invite link, filled by the internal constructor from the shared
 * token, the player and the app id in the configuration.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.config.PFIPlayer

class CreateInviteLinkParameters {

    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("playerId")
    @Expose
    var playerId: String? = null
    @SerializedName("nickname")
    @Expose
    var nickname: String? = null
    @SerializedName("appId")
    @Expose
    var appId: String? = null

    constructor()

    internal constructor(player: PFIPlayer?, config: PFIConfiguration) {
        this.token = PFIConstants.TOKEN
        // Unlike the other request models, a missing player yields empty strings here rather than
        // nulls, so playerId and nickname are never null after this constructor.
        this.playerId = player?.playerId ?: ""
        this.nickname = player?.nickname ?: ""
        this.appId = config.appId

    }
}
