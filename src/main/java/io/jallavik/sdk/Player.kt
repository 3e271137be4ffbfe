/*
 * Immutable player record; the secondary constructor replaces missing FindApiPlayer fields with
 * "", "PLAYER" and "default".
 */
package io.jallavik.sdk

import io.jallavik.sdk.models.FindApiPlayer

data class Player(val id: String, val name: String, val avatar: String) {

    // constructor
    constructor(findApiPlayer: FindApiPlayer): this(
            id = findApiPlayer.playerid ?: "",
            name = findApiPlayer.nickName ?: "PLAYER",
            avatar = findApiPlayer.avatarName ?: "default")

}
