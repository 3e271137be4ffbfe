/*
 * Builds a request body that holds the shared token, the configured app id, and the configured
 * player's id under the key "ToPlayerId".
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration

internal class ApiFindTomeParameters {
    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("AppId")
    @Expose
    var appId: String? = null
    @SerializedName("ToPlayerId")
    @Expose
    var toPlayerId: String? = null

    constructor()

    constructor(configuration: PFIConfiguration) {
        this.token = PFIConstants.TOKEN
        this.appId = configuration.appId
        // With no player in the configuration, toPlayerId stays null.
        this.toPlayerId = configuration.player?.playerId
    }
}
