/*
 * Receives the Player looked up by id, or the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.Player
import io.jallavik.sdk.errors.JallavikThrowable

interface GetPlayerByIdListener {
    fun onPlayerReady(player: Player)
    fun onPlayerError(error: JallavikThrowable)
}
