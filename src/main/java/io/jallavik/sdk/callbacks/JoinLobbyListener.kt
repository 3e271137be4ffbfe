/*
 * Signals that joining a lobby worked, or passes the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.errors.JallavikThrowable

interface JoinLobbyListener {
    fun onLobbyJoined()
    fun onLobbyJoinError(error: JallavikThrowable)
}
