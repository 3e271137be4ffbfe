/*
 * findFriends sends the friends here as Player objects, an empty list included, or sends the
 * error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.Player
import io.jallavik.sdk.errors.JallavikThrowable

interface FriendsListener {
    fun onFriendsFound(friends: List<Player>)
    fun onFriendsError(error: JallavikThrowable)
}
