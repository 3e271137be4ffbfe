/*
 * Builds the request body for joining a game session: the shared token and a player entry built
 * from the configuration and the chosen GameSession.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.GameSession
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration

internal class ApiJoinGameSessionParameters {
    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("gameSessionPlayer")
    @Expose
    var gameSessionPlayer: JoinGameSessionPlayer? = null

    /**
     * Leaves token and player null; only the second constructor builds a complete request.
     */
    constructor()

    constructor(config: PFIConfiguration, gameSession: GameSession) {
        this.token = PFIConstants.TOKEN
        this.gameSessionPlayer = JoinGameSessionPlayer(config, gameSession)

    }

}
