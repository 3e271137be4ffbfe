/*
 * Contract for the local player's profile and social calls. getPlayer returns its answer directly,
 * while each other method returns nothing, and the caller learns the outcome only from the
 * listener it passes in.
 */
package io.jallavik.sdk.managers

import io.jallavik.sdk.Player
import io.jallavik.sdk.callbacks.AcceptInviteListener
import io.jallavik.sdk.callbacks.FriendsListener
import io.jallavik.sdk.callbacks.InviteCodeListener
import io.jallavik.sdk.callbacks.MySensorsListener
import io.jallavik.sdk.callbacks.PlayerAvatarListener
import io.jallavik.sdk.callbacks.PlayerNameListener

/**
 * The local player and the server calls about them. Results come back through the given listener.
 */
interface PlayerManager {

    /** The local player, or null before the first successful start. */
    fun getPlayer(): Player?

    fun updatePlayerName(name: String, callback: PlayerNameListener)

    fun updatePlayerAvatar(avatarName: String, callback: PlayerAvatarListener)

    /** Creates a code that another player accepts to become a friend. */
    fun createInviteCode(callback: InviteCodeListener)

    /**
     * code is one produced by createInviteCode for another player; the outcome arrives only
     * through the listener.
     */
    fun acceptInviteCode(code: String, callback: AcceptInviteListener)

    fun findFriends(callback: FriendsListener)

    /** The sensors the server records for the local player. */
    fun getMySensors(callback: MySensorsListener)
}
