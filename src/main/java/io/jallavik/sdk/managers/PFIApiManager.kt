package io.jallavik.sdk.managers

import android.app.Application

import io.jallavik.sdk.Challenge
import io.jallavik.sdk.ChallengeAttempt
import io.jallavik.sdk.Player
import io.jallavik.sdk.Score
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
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.errors.ErrorType
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.sdk.models.ApiChallengeScoreRankResponse
import io.jallavik.sdk.models.ApiFindTomeParameters
import io.jallavik.sdk.models.ApiFindTomeResponse
import io.jallavik.sdk.models.ApiGetChallengeAttemptsParameters
import io.jallavik.sdk.models.ApiGetChallengeAttemptsResponse
import io.jallavik.sdk.models.ApiNewAttemptParameter
import io.jallavik.sdk.models.ApiNewGameScore
import io.jallavik.sdk.models.ApiNewGameScoreResult
import io.jallavik.sdk.models.ApiResultWrapper
import io.jallavik.sdk.models.ApiSendChallengeParameters
import io.jallavik.sdk.models.ApiSendChallengeResponse
import io.jallavik.sdk.models.ApiUpdateResult
import io.jallavik.sdk.models.GetPlayerParameters
import io.jallavik.sdk.models.GetPlayerResult
import io.jallavik.sdk.models.PlayersAvatarsParameters
import io.jallavik.sdk.models.PlayersAvatarsResponse
import io.jallavik.sdk.models.ScoresListParameters
import io.jallavik.sdk.models.ScoresListResults
import io.jallavik.sdk.models.TransferPlayerParameters
import io.jallavik.sdk.models.UpdateFcmTokenParameters
import io.jallavik.sdk.network.ApiServices

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps the Retrofit calls and hands results to SDK listeners. Each listener is stored in a field
 * and set back to null once its request has reported, whether it succeeded or failed.
 */
internal class PFIApiManager(
    private val apiServices: ApiServices,
    private val config: PFIConfiguration,
    private val playerManager: PFIPlayerManager,
    private val application: Application
) : ApiManager {

    /**
     * The callbacks read these fields, not the method arguments. A second call of the same kind
     * before the first finishes replaces the field, so both responses go to the newest listener.
     */
    private var scoreInWorldListener : ScoreInWorldListener? = null
    private var fcmTokenListener : UpdateFcmTokenListener? = null
    private var challengeListener : ChallengeListener? = null
    private var sendChallengeListener : SendChallengeListener? = null
    private var challengeAttemptsListener : ChallengeAttemptsListener? = null
    private var logChallengeAttemptListener : LogChallengeAttemptListener? = null
    private var scoreListListener : ScoreListListener? = null
    private var getPlayerByIdListener : GetPlayerByIdListener? = null
    private var transferPlayerListener : TransferPlayerListener? = null

    /**
     * Shared between loadAvatars and its callback. Each load clears and refills it, then hands
     * this same list to the listener.
     */
    private var challengeAttempts = mutableListOf<ChallengeAttempt>()

    /**
     * Keyed by gameConfigId and kept for the life of this instance. An entry is dropped only by a
     * call with forceRefresh set.
     */
    private val scoresCache = HashMap<String, List<Score>>()

    override fun fetchScoreRankInWorld(
        score: Int,
        configId: String,
        gameTitle: String,
        callback: ScoreInWorldListener
    ) {
        scoreInWorldListener = callback

        val score = ApiNewGameScore(
            config, configId, score, gameTitle, application
        )
        apiServices.getGameScoreInWorld(score).enqueue(object : Callback<ApiNewGameScoreResult?> {
            override fun onFailure(call: Call<ApiNewGameScoreResult?>?, t: Throwable?) {
                scoreInWorldListener?.onScoreRankFetchFailed(t)
                scoreInWorldListener = null
            }

            override fun onResponse(
                call: Call<ApiNewGameScoreResult?>?,
                response: Response<ApiNewGameScoreResult?>?
            ) {
                val rank = response?.body()?.rank
                // A 2xx reply without a rank counts as a failure. When the response itself is null
                // the message reads "code null".
                if (response == null || !response.isSuccessful || rank == null) {
                    scoreInWorldListener?.onScoreRankFetchFailed(Throwable("Error server response, code ${response?.code()}"))
                } else {
                    scoreInWorldListener?.onScoreReady(rank)
                }
                scoreInWorldListener = null
            }
        })
    }

    override fun updateUserFcmToken(fcmToken: String, callback: UpdateFcmTokenListener) {
        this.fcmTokenListener = callback

        apiServices.updateFcmToken(
            UpdateFcmTokenParameters(
                config.phoneId, config, fcmToken
            )
        ).enqueue(object: Callback<Void?> {
            override fun onFailure(call: Call<Void?>?, t: Throwable?) {
                // A throwable without a message becomes an empty string rather than null.
                fcmTokenListener?.onFcmTokenUpdateError(JallavikThrowable(t?.message ?: "", t, ErrorType.ServerError))
                fcmTokenListener = null
            }

            override fun onResponse(call: Call<Void?>?, response: Response<Void?>?) {
                if (response?.isSuccessful == true) {
                    fcmTokenListener?.onFcmTokenUpdated()
                } else {
                    fcmTokenListener?.onFcmTokenUpdateError(JallavikThrowable("Error response"))
                }
                fcmTokenListener = null
            }
        })
    }

    override fun findToMeChallenges(callback: ChallengeListener) {
        this.challengeListener = callback

        apiServices.findChallenges(ApiFindTomeParameters(config)).enqueue(object : Callback<ApiFindTomeResponse?> {
            override fun onFailure(call: Call<ApiFindTomeResponse?>?, t: Throwable?) {
                challengeListener?.onChallengeToMeError(JallavikThrowable(t?.message ?: "", t, ErrorType.ServerError))
                challengeListener = null
            }

            override fun onResponse(call: Call<ApiFindTomeResponse?>?, response: Response<ApiFindTomeResponse?>?) {
                val result = response?.body()?.result
                // The server must report found == true. Otherwise even a 2xx reply becomes an
                // error.
                if (response?.isSuccessful != true || result?.found != true) {
                    challengeListener?.onChallengeToMeError(JallavikThrowable("Can't find challenges"))
                } else {
                    // The local player is attached to every Challenge built from this response.
                    val player = playerManager.localPlayer

                    challengeListener?.onChallengeToMeSuccess(
                        result.challenges?.map { Challenge(it, player) } ?: emptyList()
                    )
                }
                challengeListener = null
            }
        })
    }

    override fun sendChallenge(params: SendChallengeParameters, callback: SendChallengeListener) {
        this.sendChallengeListener = callback

        val parameters = ApiSendChallengeParameters(config, params, playerManager.localPlayer)

        apiServices.sendChallenge(parameters).enqueue(object : Callback<ApiResultWrapper<ApiSendChallengeResponse?>?> {
            override fun onFailure(call: Call<ApiResultWrapper<ApiSendChallengeResponse?>?>?, t: Throwable?) {
                sendChallengeListener?.onChallengeSendFailed(JallavikThrowable(null, t))
                sendChallengeListener = null
            }

            override fun onResponse(call: Call<ApiResultWrapper<ApiSendChallengeResponse?>?>?, response: Response<ApiResultWrapper<ApiSendChallengeResponse?>?>?) {
                val challengeResponse = response?.body()?.result
                if (response?.isSuccessful != true || challengeResponse?.saved != true) {
                    sendChallengeListener?.onChallengeSendFailed(JallavikThrowable("Challenge wasn't saved"))
                } else {
                    // A saved challenge with no id is reported as success with an empty string.
                    sendChallengeListener?.onChallengeSendSuccess(challengeResponse.challengeId ?: "")
                }
                sendChallengeListener = null
            }
        })
    }

    override fun getChallengeAttempts(challengeId: String, callback: ChallengeAttemptsListener) {
        challengeAttemptsListener = callback

        apiServices.getChallengeAttempts(ApiGetChallengeAttemptsParameters(challengeId, playerManager.localPlayer)).enqueue(object : Callback<ApiGetChallengeAttemptsResponse?> {
            override fun onFailure(call: Call<ApiGetChallengeAttemptsResponse?>?, t: Throwable?) {
                challengeAttemptsListener?.onLoadChallengeAttemptsFailed(JallavikThrowable(null, t))
                challengeAttemptsListener = null
            }

            override fun onResponse(call: Call<ApiGetChallengeAttemptsResponse?>?, response: Response<ApiGetChallengeAttemptsResponse?>?) {
                val result = response?.body()?.result
                val challengeAttempts = result?.challengeAttempts
                // The listener is cleared here only on failure. On success it stays set so
                // loadAvatars can report the final result.
                if (response?.isSuccessful != true || result?.found != true || challengeAttempts == null) {
                    challengeAttemptsListener?.onLoadChallengeAttemptsFailed(JallavikThrowable("Can't find challenge attempts"))
                    challengeAttemptsListener = null
                } else {
                    // The attempts reach the caller only after the avatar request finishes.
                    loadAvatars(challengeAttempts.map { ChallengeAttempt(it) })
                }

            }
        })
    }

    override fun logChallengeAttempt(
        challenge: Challenge,
        gameConfigId: String,
        score: Int,
        callback: LogChallengeAttemptListener
    ) {
        logChallengeAttemptListener = callback

        apiServices.newChallengeAttempt(
            ApiNewAttemptParameter(challenge, playerManager.localPlayer, score)
        ).enqueue(object : Callback<ApiChallengeScoreRankResponse?> {
            override fun onFailure(call: Call<ApiChallengeScoreRankResponse?>?, t: Throwable?) {
                logChallengeAttemptListener?.onChallengeScoreRankError(
                    JallavikThrowable(t?.message ?: "", t)
                )
                logChallengeAttemptListener = null
            }

            override fun onResponse(call: Call<ApiChallengeScoreRankResponse?>?, response: Response<ApiChallengeScoreRankResponse?>?) {
                val rank = response?.body()?.rank
                // Only the rank is checked, not the HTTP status, so any reply that carries a rank
                // counts as success.
                if (rank == null) {
                    logChallengeAttemptListener?.onChallengeScoreRankError(
                        JallavikThrowable("Can't fetch score rank")
                    )
                } else {
                    logChallengeAttemptListener?.onChallengeScoreRank(rank)
                }
                logChallengeAttemptListener = null
            }
        })
    }

    override fun refreshScoreList(
        gameConfigId: String,
        forceRefresh: Boolean,
        callback: ScoreListListener
    ) {
        scoreListListener = callback

        // Dropping the entry first makes the lookup below miss, so the network request always
        // runs.
        if (forceRefresh) {
            scoresCache.remove(gameConfigId)
        }

        val localScoreList = scoresCache[gameConfigId]
        // On a cache hit the listener is called synchronously, before this method returns, and no
        // request is sent.
        if (localScoreList != null) {
            scoreListListener?.onScoreListAvailable(localScoreList)
            scoreListListener = null
            return
        }

        apiServices.getScoreList(ScoresListParameters(config, gameConfigId)).enqueue(object : Callback<ScoresListResults?> {
            override fun onFailure(call: Call<ScoresListResults?>, t: Throwable) {
                scoreListListener?.onScoreListError(JallavikThrowable(t.message ?: "", t))
                scoreListListener = null
            }

            override fun onResponse(call: Call<ScoresListResults?>, response: Response<ScoresListResults?>) {
                // A non-2xx reply writes nothing to the cache, so the next call asks the server
                // again.
                if (!response.isSuccessful) {
                    scoreListListener?.onScoreListError(JallavikThrowable("Error response from server"))
                } else {
                    val body = response.body()
                    // A 2xx reply with an empty body yields an empty list, and that empty list is
                    // still cached.
                    val topScores = body?.topscores ?: emptyList()

                    val additionalScores = body?.additional?.scores ?: emptyList()
                    // When ranksBetween is missing, additional scores follow the top scores one
                    // rank apart.
                    val ranksDiff = body?.additional?.ranksBetween ?: 1

                    val scoreList = ArrayList<Score>()
                    // Null entries are dropped before numbering, so ranks run 1, 2, 3… over the
                    // remaining entries. A missing score value becomes 0.
                    val topScoresFormatted = topScores.asSequence().filterNotNull().mapIndexed { index, value ->
                        Score(value.score ?: 0, index + 1)
                    }.toList()
                    // Additional scores are ranked after the top scores, spaced by ranksBetween
                    val additionalScoresFormatted = additionalScores.asSequence().filterNotNull().mapIndexed { index, value ->
                        val rank = topScores.size + ((index + 1) * ranksDiff)
                        // topScores.size counts the list as received, null entries included.
                        // Example: 10 top entries and ranksBetween 5 give the first two additional
                        // scores ranks 15 and 20. With ranksBetween 1 they would get 11 and 12.
                        Score(value.score ?: 0, rank)
                    }.toList()

                    scoreList.addAll(topScoresFormatted)
                    scoreList.addAll(additionalScoresFormatted)

                    // Only successfully parsed lists are cached. Later calls for this gameConfigId
                    // are answered from here until forceRefresh is set.
                    scoresCache[gameConfigId] = scoreList
                    scoreListListener?.onScoreListAvailable(scoreList)

                }
                scoreListListener = null
            }
        })
    }

    override fun getPlayer(playerId: String, callback: GetPlayerByIdListener) {
        getPlayerByIdListener = callback

        apiServices.getPlayerById(GetPlayerParameters(playerId)).enqueue(object : Callback<ApiResultWrapper<GetPlayerResult?>?> {
            override fun onFailure(call: Call<ApiResultWrapper<GetPlayerResult?>?>, t: Throwable) {
                getPlayerByIdListener?.onPlayerError(JallavikThrowable(t.message, t))
                getPlayerByIdListener = null
            }

            override fun onResponse(
                call: Call<ApiResultWrapper<GetPlayerResult?>?>,
                response: Response<ApiResultWrapper<GetPlayerResult?>?>
            ) {
                val result = response.body()?.result
                val success = result?.found
                val player = result?.player
                // A player is reported only when the status is 2xx, found is true and a player
                // object is present. Every other case gives the same "Error".
                if (response.isSuccessful && success == true && player != null) {

                    getPlayerByIdListener?.onPlayerReady(Player(player))
                } else {
                    getPlayerByIdListener?.onPlayerError(JallavikThrowable("Error"))
                }
                getPlayerByIdListener = null
            }

        })
    }

    override fun transferPlayer(player: Player, callback: TransferPlayerListener) {
        transferPlayerListener = callback

        apiServices.transferPlayer(
            TransferPlayerParameters(config, playerManager.localPlayer, player.id)
        ).enqueue(object : Callback<ApiUpdateResult?> {
            override fun onFailure(call: Call<ApiUpdateResult?>, t: Throwable) {
                transferPlayerListener?.onPlayerTransferError(JallavikThrowable(t.message, t))
                transferPlayerListener = null
            }

            override fun onResponse(
                call: Call<ApiUpdateResult?>,
                response: Response<ApiUpdateResult?>
            ) {
                // The local player is updated only when the server returns result == true. Every
                // other outcome falls through to the error below.
                if (response.isSuccessful) {
                    val result = response.body()?.result
                    if (result == true) {
                        playerManager.updatePlayer(player)
                        transferPlayerListener?.onPlayerTranserred()
                        transferPlayerListener = null

                        // Returning here keeps the error callback from firing as well.
                        return
                    }
                }

                transferPlayerListener?.onPlayerTransferError(JallavikThrowable("Error"))
                transferPlayerListener = null
            }
        })
    }

    /**
     * Continues getChallengeAttempts. It uses challengeAttemptsListener, which that method left
     * set, and both outcomes here clear it.
     */
    private fun loadAvatars(challengeAttempts: List<ChallengeAttempt>) {
        this.challengeAttempts.clear()
        this.challengeAttempts.addAll(challengeAttempts)

        // distinct() asks for each player's avatar once, even when that player has several
        // attempts.
        val playerIds = this.challengeAttempts.asSequence().map { it.playerId }.distinct().toList()

        apiServices.getPlayersAvatars(PlayersAvatarsParameters(playerIds)).enqueue(object : Callback<PlayersAvatarsResponse?> {
            override fun onFailure(call: Call<PlayersAvatarsResponse?>?, t: Throwable?) {
                // A failed avatar request is reported as a failure to load the attempts, and the
                // attempts already fetched are not delivered.
                challengeAttemptsListener?.onLoadChallengeAttemptsFailed(JallavikThrowable(null, t))
                challengeAttemptsListener = null
            }

            override fun onResponse(call: Call<PlayersAvatarsResponse?>?, response: Response<PlayersAvatarsResponse?>?) {
                val players = response?.body()?.result
                if (response?.isSuccessful != true || players == null) {
                    challengeAttemptsListener?.onLoadChallengeAttemptsFailed(JallavikThrowable("Can't find players avatars"))
                } else {
                    // Avatars are written into the stored attempts in place. The listener then
                    // receives the field list itself.
                    for (challengeAttempt in this@PFIApiManager.challengeAttempts) {
                        challengeAttempt.updateAvatars(players)
                    }

                    challengeAttemptsListener?.onLoadChallengeAttemptsSuccess(this@PFIApiManager.challengeAttempts)
                }
                challengeAttemptsListener = null
            }
        })
    }
}
