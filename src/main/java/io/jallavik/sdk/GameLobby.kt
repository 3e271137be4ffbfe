/*
 * Describes a lobby the server created, copying each GameLobbyParams field one to one through the
 * secondary constructor, with no defaults and no checks, so every field must be handled as
 * nullable.
 */
package io.jallavik.sdk

import io.jallavik.sdk.models.GameLobbyParams

/** A game lobby as the server created it; fields the server left out stay null. */
data class GameLobby(
    val gameLobbyId: String?,
    val serverHostName: String?,
    val sensorId: String?,
    val hostPlayerNickname: String?,
    val hostPlayerId: String?) {

    constructor(gameLobbyParams: GameLobbyParams) : this(
        gameLobbyParams.gamelobbyid,
        gameLobbyParams.serverHostName,
        gameLobbyParams.sensorid,
        gameLobbyParams.hostPlayerNickname,
        gameLobbyParams.hostPlayerId)
}
