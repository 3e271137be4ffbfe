/*
 * Receives the GameSession that was created, or the error that stopped its creation.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.GameSession
import io.jallavik.sdk.errors.JallavikThrowable

interface GameSessionListener {
    fun onGameSessionCreated(gameSession: GameSession)
    fun onGameSessionError(error: JallavikThrowable)
}
