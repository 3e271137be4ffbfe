/*
 * Signals that joining a game session worked, or passes the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.errors.JallavikThrowable

interface JoinGameSessionListener {
    fun onGameSessionJoined()
    fun onGameSessionJoinError(error: JallavikThrowable)
}
