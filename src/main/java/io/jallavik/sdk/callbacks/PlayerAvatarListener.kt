/*
 * updatePlayerAvatar sends the saved player with the new avatar here, or the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.Player
import io.jallavik.sdk.errors.JallavikThrowable

interface PlayerAvatarListener {
    fun onPlayerAvatarUpdated(player: Player)
    fun onPlayerAvatarError(error: JallavikThrowable)
}
