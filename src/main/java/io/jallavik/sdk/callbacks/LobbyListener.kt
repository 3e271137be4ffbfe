/*
 * Receives the GameLobby that was created, or the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.GameLobby
import io.jallavik.sdk.errors.JallavikThrowable

interface LobbyListener {
    fun onLobbyCreated(gameLobby: GameLobby)
    fun onLobbyError(error: JallavikThrowable)
}
