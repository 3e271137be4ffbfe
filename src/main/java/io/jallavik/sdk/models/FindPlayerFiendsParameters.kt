/*
 * A request body for the friends lookup, filled in the constructor. The token comes from
 * PFIConstants, playerId from the given player and appId from the configuration.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.config.PFIPlayer

internal class FindPlayerFiendsParameters(player: PFIPlayer?, config: PFIConfiguration) {
    @SerializedName("token")
    @Expose
    var token: String? = PFIConstants.TOKEN
    /**
     * A null player leaves playerId null, which Gson's default setup leaves out of the JSON.
     */
    @SerializedName("playerId")
    @Expose
    var playerId: String? = player?.playerId
    @SerializedName("appId")
    @Expose
    var appId: String? = config.appId
}
