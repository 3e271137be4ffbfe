/*
 * Declares the server calls the SDK makes for scores, challenges, players and the push token.
 * Every method returns nothing and takes a listener as its last argument, so results reach the
 * caller only through that listener.
 */
package io.jallavik.sdk.managers

import io.jallavik.sdk.Challenge
import io.jallavik.sdk.Player
import io.jallavik.sdk.SendChallengeParameters
import io.jallavik.sdk.callbacks.ChallengeAttemptsListener
import io.jallavik.sdk.callbacks.ChallengeListener
import io.jallavik.sdk.callbacks.GetPlayerByIdListener
import io.jallavik.sdk.callbacks.LogChallengeAttemptListener
import io.jallavik.sdk.callbacks.ScoreInWorldListener
import io.jallavik.sdk.callbacks.ScoreListListener
import io.jallavik.sdk.callbacks.SendChallengeListener
import io.jallavik.sdk.callbacks.TransferPlayerListener
import io.jallavik.sdk.callbacks.UpdateFcmTokenListener

interface ApiManager {

    fun fetchScoreRankInWorld(score: Int, configId: String, gameTitle: String
    , callback: ScoreInWorldListener)

    fun updateUserFcmToken(fcmToken : String, callback: UpdateFcmTokenListener)

    fun findToMeChallenges(callback: ChallengeListener)

    fun sendChallenge(params: SendChallengeParameters, callback: SendChallengeListener)

    /**
     * Needs only the challenge id, while logChallengeAttempt takes the whole Challenge object.
     */
    fun getChallengeAttempts(challengeId: String, callback: ChallengeAttemptsListener)

    /**
     * The attempt is tied to a game config id and an integer score as well as to the challenge.
     */
    fun logChallengeAttempt(challenge: Challenge, gameConfigId: String, score: Int,
        callback: LogChallengeAttemptListener)

    fun refreshScoreList(gameConfigId: String, forceRefresh: Boolean,
       callback: ScoreListListener)

    fun getPlayer(playerId: String, callback: GetPlayerByIdListener)

    fun transferPlayer(player: Player, callback: TransferPlayerListener)

}
