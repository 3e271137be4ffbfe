/*
 * Holds one player's result in a challenge, built from the API model with null fields turned into
 * "" or 0, and with an avatar that stays "default" until updateAvatars finds this player.
 */
package io.jallavik.sdk

import io.jallavik.sdk.models.ApiChallengeAttempt
import io.jallavik.sdk.models.FindApiPlayer

/** One player's attempt at a challenge, with the avatar loaded for that player. */
data class ChallengeAttempt(
    val challengeId: String,
    val playerId: String,
    val playerNick: String,
    val score: Int,
    var avatar: String) {

    constructor(apiChallengeAttempt: ApiChallengeAttempt) : this(
        apiChallengeAttempt.challengeId ?: "",
        apiChallengeAttempt.playerId ?: "",
        apiChallengeAttempt.playerNick ?: "",
        apiChallengeAttempt.score ?: 0,
        "default")

    /** Takes the avatar of the player with this attempt's playerId; others are ignored. */
    fun updateAvatars(players: List<FindApiPlayer>) {
        // The first player with a matching id wins; with no match, or a null avatarName, the
        // avatar is left as it was.
        players.firstOrNull { it.playerid == playerId }?.avatarName?.let { avatar = it }
    }
}
