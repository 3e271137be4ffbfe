/*
 * updatePlayerName sends the saved player with the new name here, or the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.Player
import io.jallavik.sdk.errors.JallavikThrowable

interface PlayerNameListener {
    fun onPlayerNameUpdated(player: Player)
    fun onPlayerNameError(error: JallavikThrowable)
}
