/*
 * Holds the request fields for moving ownership to another player id. The internal constructor
 * takes the shared token from PFIConstants and the phone and app ids from the configuration. It
 * uses the current player's id as ownerId and the given target as newOwnerId.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.config.PFIPlayer

class TransferPlayerParameters {

    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("phoneId")
    @Expose
    var phoneId: String? = null

    @SerializedName("appId")
    @Expose
    var appId: String? = null

    @SerializedName("ownerId")
    @Expose
    var ownerId: String? = null

    @SerializedName("newOwnerId")
    @Expose
    var newOwnerId: String? = null

    /**
     * Leaves every field null.
     */
    constructor()

    internal constructor(pfiConfiguration: PFIConfiguration, currentPlayer: PFIPlayer?, newOwnerId: String) {
        this.token = PFIConstants.TOKEN
        this.phoneId = pfiConfiguration.phoneId
        this.appId = pfiConfiguration.appId
        // Null when there is no current player.
        this.ownerId = currentPlayer?.playerId
        this.newOwnerId = newOwnerId
    }

}
