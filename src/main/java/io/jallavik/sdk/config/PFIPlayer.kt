/*
 * Holds nullable player fields; the secondary constructor copies a Player's id, name and avatar
 * into them.
 */
package io.jallavik.sdk.config

import io.jallavik.sdk.Player

internal data class PFIPlayer(
        val playerId: String?,
        val nickname: String?,
        val avatar: String?) {

    constructor(player: Player) :
            this(player.id, player.name, player.avatar)
}
