/*
 * Builds the request body for creating a story. The init block sets the token and a story built
 * from the player, configuration, session id and game configuration.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.GameConfiguration
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.config.PFIPlayer

/**
 * player may be null; it is passed on to CreateStoryParams as it is.
 */
internal class ApiCreateStoryParameters(player: PFIPlayer?, config: PFIConfiguration, gameSessionId: String, gameConfiguration: GameConfiguration) {
    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("story")
    @Expose
    var story: CreateStoryParams? = null

    init {
        this.token = PFIConstants.TOKEN
        this.story = CreateStoryParams(player, config, gameSessionId, gameConfiguration)
    }

}
