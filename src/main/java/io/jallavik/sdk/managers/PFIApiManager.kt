/*
 * Turns SDK requests into asynchronous Retrofit calls on ApiServices and turns each reply into
 * exactly one listener callback. Each public method builds a parameters object from the
 * configuration, the local player held by PFIPlayerManager, or its own arguments, enqueues it, and
 * then checks the HTTP status plus a body flag such as found, saved or result. Two flows are
 * chained: challenge attempts are followed by an avatar request, and a successful transfer updates
 * the player manager before the listener hears of it. Score lists are kept in an in-memory map
 * shared by all calls on the same instance.
 */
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
 * Wraps the Retrofit calls and hands results to SDK listeners. Each request reports to the
 * listener it was called with, whether it succeeded or failed.
 */
internal class PFIApiManager(
    private val apiServices: ApiServices,
    private val config: PFIConfiguration,
    private val playerManager: PFIPlayerManager,
    private val application: Application
) : ApiManager {

    /**
     * Score lists keyed by game config id. Only a successful refreshScoreList response fills it,
     * and only forceRefresh removes an entry, so an entry otherwise lasts as long as this manager.
     */
    private val scoresCache = HashMap<String, List<Score>>()

    /**
     * Asks the server for the world rank of one score. The request carries the configuration,
     * config id, score, title and application.
     */
    override fun fetchScoreRankInWorld(
        score: Int,
        configId: String,
        gameTitle: String,
        callback: ScoreInWorldListener
    ) {
        val newGameScore = ApiNewGameScore(
            config, configId, score, gameTitle, application
        )
        apiServices.getGameScoreInWorld(newGameScore).enqueue(object : Callback<ApiNewGameScoreResult?> {
            override fun onFailure(call: Call<ApiNewGameScoreResult?>?, t: Throwable?) {
                callback.onScoreRankFetchFailed(t)
            }

            override fun onResponse(
                call: Call<ApiNewGameScoreResult?>?,
                response: Response<ApiNewGameScoreResult?>?
            ) {
                val rank = response?.body()?.rank
                // A successful status whose body has no rank still counts as a failure. The
                // message carries the status code, which prints as null when there is no response
                // at all.
                if (response == null || !response.isSuccessful || rank == null) {
                    callback.onScoreRankFetchFailed(Throwable("Error server response, code ${response?.code()}"))
                } else {
                    callback.onScoreReady(rank)
                }
            }
        })
    }

    /**
     * Sends the token together with the phone id from the configuration. The body type is Void, so
     * the result depends on the HTTP status alone.
     */
    override fun updateUserFcmToken(fcmToken: String, callback: UpdateFcmTokenListener) {
        apiServices.updateFcmToken(
            UpdateFcmTokenParameters(
                config.phoneId, config, fcmToken
            )
        ).enqueue(object: Callback<Void?> {
            override fun onFailure(call: Call<Void?>?, t: Throwable?) {
                // A transport failure is marked ServerError. A throwable without a message gives
                // an empty message.
                callback.onFcmTokenUpdateError(JallavikThrowable(t?.message ?: "", t, ErrorType.ServerError))
            }

            override fun onResponse(call: Call<Void?>?, response: Response<Void?>?) {
                // Comparing with true also sends a null response to the error branch.
                if (response?.isSuccessful == true) {
                    callback.onFcmTokenUpdated()
                } else {
                    callback.onFcmTokenUpdateError(JallavikThrowable("Error response"))
                }
            }
        })
    }

    override fun findToMeChallenges(callback: ChallengeListener) {
        apiServices.findChallenges(ApiFindTomeParameters(config)).enqueue(object : Callback<ApiFindTomeResponse?> {
            override fun onFailure(call: Call<ApiFindTomeResponse?>?, t: Throwable?) {
                callback.onChallengeToMeError(JallavikThrowable(t?.message ?: "", t, ErrorType.ServerError))
            }

            override fun onResponse(call: Call<ApiFindTomeResponse?>?, response: Response<ApiFindTomeResponse?>?) {
                val result = response?.body()?.result
                // A successful status is not enough: found must be exactly true. A missing body or
                // result also ends up here.
                if (response?.isSuccessful != true || result?.found != true) {
                    callback.onChallengeToMeError(JallavikThrowable("Can't find challenges"))
                } else {
                    // The local player is read when the reply arrives, not when the request was
                    // sent, and is attached to every returned challenge.
                    val player = playerManager.localPlayer

                    // If found is true but the challenge list is null, the listener gets an empty
                    // list rather than an error.
                    callback.onChallengeToMeSuccess(
                        result.challenges?.map { Challenge(it, player) } ?: emptyList()
                    )
                }
            }
        })
    }

    override fun sendChallenge(params: SendChallengeParameters, callback: SendChallengeListener) {
        // Built before enqueuing, so the request uses the local player as it is at call time.
        val parameters = ApiSendChallengeParameters(config, params, playerManager.localPlayer)

        apiServices.sendChallenge(parameters).enqueue(object : Callback<ApiResultWrapper<ApiSendChallengeResponse?>?> {
            override fun onFailure(call: Call<ApiResultWrapper<ApiSendChallengeResponse?>?>?, t: Throwable?) {
                callback.onChallengeSendFailed(JallavikThrowable(null, t))
            }

            override fun onResponse(call: Call<ApiResultWrapper<ApiSendChallengeResponse?>?>?, response: Response<ApiResultWrapper<ApiSendChallengeResponse?>?>?) {
                val challengeResponse = response?.body()?.result
                if (response?.isSuccessful != true || challengeResponse?.saved != true) {
                    callback.onChallengeSendFailed(JallavikThrowable("Challenge wasn't saved"))
                } else {
                    // If saved is true but no id comes back, the listener is still told of
                    // success, with an empty string as the id.
                    callback.onChallengeSendSuccess(challengeResponse.challengeId ?: "")
                }
            }
        })
    }

    /**
     * Two requests run in sequence, attempts first and then avatars, and the listener hears
     * exactly once from the pair.
     */
    override fun getChallengeAttempts(challengeId: String, callback: ChallengeAttemptsListener) {
        apiServices.getChallengeAttempts(ApiGetChallengeAttemptsParameters(challengeId, playerManager.localPlayer)).enqueue(object : Callback<ApiGetChallengeAttemptsResponse?> {
            override fun onFailure(call: Call<ApiGetChallengeAttemptsResponse?>?, t: Throwable?) {
                callback.onLoadChallengeAttemptsFailed(JallavikThrowable(null, t))
            }

            override fun onResponse(call: Call<ApiGetChallengeAttemptsResponse?>?, response: Response<ApiGetChallengeAttemptsResponse?>?) {
                val result = response?.body()?.result
                val challengeAttempts = result?.challengeAttempts
                // On success loadAvatars reports the final result to the same listener.
                if (response?.isSuccessful != true || result?.found != true || challengeAttempts == null) {
                    callback.onLoadChallengeAttemptsFailed(JallavikThrowable("Can't find challenge attempts"))
                } else {
                    // Each raw attempt is wrapped in a ChallengeAttempt before the avatar request,
                    // so the same objects reach the listener.
                    loadAvatars(challengeAttempts.map { ChallengeAttempt(it) }, callback)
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
        // Success depends only on a rank being present in the body. A null response, a missing
        // body or a missing rank all go to the error method.
        apiServices.newChallengeAttempt(
            ApiNewAttemptParameter(challenge, playerManager.localPlayer, score)
        ).enqueue(object : Callback<ApiChallengeScoreRankResponse?> {
            override fun onFailure(call: Call<ApiChallengeScoreRankResponse?>?, t: Throwable?) {
                callback.onChallengeScoreRankError(
                    JallavikThrowable(t?.message ?: "", t)
                )
            }

            override fun onResponse(call: Call<ApiChallengeScoreRankResponse?>?, response: Response<ApiChallengeScoreRankResponse?>?) {
                val rank = response?.body()?.rank
                if (rank == null) {
                    callback.onChallengeScoreRankError(
                        JallavikThrowable("Can't fetch score rank")
                    )
                } else {
                    callback.onChallengeScoreRank(rank)
                }
            }
        })
    }

    /**
     * Works cache-first. The network is used only when no list is stored for this config id.
     */
    override fun refreshScoreList(
        gameConfigId: String,
        forceRefresh: Boolean,
        callback: ScoreListListener
    ) {
        // Removing the entry first makes the lookup below miss, so the request always runs when
        // forceRefresh is true.
        if (forceRefresh) {
            scoresCache.remove(gameConfigId)
        }

        val localScoreList = scoresCache[gameConfigId]
        if (localScoreList != null) {
            // A cache hit calls the listener on the caller's thread, before this method returns,
            // and sends no request.
            callback.onScoreListAvailable(localScoreList)
            return
        }

        apiServices.getScoreList(ScoresListParameters(config, gameConfigId)).enqueue(object : Callback<ScoresListResults?> {
            // These callbacks use non-null parameter types, so t.message is the only nullable
            // value here.
            override fun onFailure(call: Call<ScoresListResults?>, t: Throwable) {
                callback.onScoreListError(JallavikThrowable(t.message ?: "", t))
            }

            override fun onResponse(call: Call<ScoresListResults?>, response: Response<ScoresListResults?>) {
                if (!response.isSuccessful) {
                    callback.onScoreListError(JallavikThrowable("Error response from server"))
                } else {
                    val body = response.body()
                    // A missing body or missing lists give empty lists. The resulting empty score
                    // list is still cached and reported as available.
                    val topScores = body?.topscores ?: emptyList()

                    val additionalScores = body?.additional?.scores ?: emptyList()
                    // If ranksBetween is absent, additional scores follow the top scores one rank
                    // apart.
                    val ranksDiff = body?.additional?.ranksBetween ?: 1

                    val scoreList = ArrayList<Score>()
                    // Null entries are dropped, and the remaining top scores take ranks 1, 2, 3 in
                    // order. A missing score value becomes 0.
                    val topScoresFormatted = topScores.asSequence().filterNotNull().mapIndexed { index, value ->
                        Score(value.score ?: 0, index + 1)
                    }.toList()
                    // Additional scores are ranked after the top scores, spaced by ranksBetween
                    val additionalScoresFormatted = additionalScores.asSequence().filterNotNull().mapIndexed { index, value ->
                        val rank = topScores.size + ((index + 1) * ranksDiff)
                        // Worked rank: with 10 entries in topscores and ranksBetween 5, the
                        // additional scores get ranks 15, 20 and 25. The offset uses the size of
                        // the raw topscores list, including any null entries.
                        Score(value.score ?: 0, rank)
                    }.toList()

                    scoreList.addAll(topScoresFormatted)
                    scoreList.addAll(additionalScoresFormatted)

                    // The list is stored before the listener is called. Later calls without
                    // forceRefresh get this same list object.
                    scoresCache[gameConfigId] = scoreList
                    callback.onScoreListAvailable(scoreList)

                }
            }
        })
    }

    /**
     * Success needs three things: a successful status, found exactly true and a non-null player.
     */
    override fun getPlayer(playerId: String, callback: GetPlayerByIdListener) {
        apiServices.getPlayerById(GetPlayerParameters(playerId)).enqueue(object : Callback<ApiResultWrapper<GetPlayerResult?>?> {
            override fun onFailure(call: Call<ApiResultWrapper<GetPlayerResult?>?>, t: Throwable) {
                // The message is passed through as is and may be null.
                callback.onPlayerError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(
                call: Call<ApiResultWrapper<GetPlayerResult?>?>,
                response: Response<ApiResultWrapper<GetPlayerResult?>?>
            ) {
                val result = response.body()?.result
                val success = result?.found
                val player = result?.player
                if (response.isSuccessful && success == true && player != null) {

                    callback.onPlayerReady(Player(player))
                } else {
                    callback.onPlayerError(JallavikThrowable("Error"))
                }
            }

        })
    }

    /**
     * Sends the configuration, the current local player and the target player's id.
     */
    override fun transferPlayer(player: Player, callback: TransferPlayerListener) {
        apiServices.transferPlayer(
            TransferPlayerParameters(config, playerManager.localPlayer, player.id)
        ).enqueue(object : Callback<ApiUpdateResult?> {
            override fun onFailure(call: Call<ApiUpdateResult?>, t: Throwable) {
                callback.onPlayerTransferError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(
                call: Call<ApiUpdateResult?>,
                response: Response<ApiUpdateResult?>
            ) {
                if (response.isSuccessful) {
                    val result = response.body()?.result
                    if (result == true) {
                        // Local state changes only when the server's result is exactly true. It
                        // changes before the listener fires, so the listener already sees the
                        // updated player manager.
                        playerManager.updatePlayer(player)
                        callback.onPlayerTranserred()

                        // Returning here skips the shared error call below. Every other path falls
                        // through to it: a failed status, a null body, or a false or missing
                        // result.
                        return
                    }
                }

                callback.onPlayerTransferError(JallavikThrowable("Error"))
            }
        })
    }

    /**
     * Continues getChallengeAttempts with that call's own attempts and listener.
     */
    private fun loadAvatars(challengeAttempts: List<ChallengeAttempt>, callback: ChallengeAttemptsListener) {
        // Duplicate ids are removed, so a player with several attempts is requested only once.
        val playerIds = challengeAttempts.asSequence().map { it.playerId }.distinct().toList()

        apiServices.getPlayersAvatars(PlayersAvatarsParameters(playerIds)).enqueue(object : Callback<PlayersAvatarsResponse?> {
            override fun onFailure(call: Call<PlayersAvatarsResponse?>?, t: Throwable?) {
                callback.onLoadChallengeAttemptsFailed(JallavikThrowable(null, t))
            }

            override fun onResponse(call: Call<PlayersAvatarsResponse?>?, response: Response<PlayersAvatarsResponse?>?) {
                val players = response?.body()?.result
                // If the avatar step fails, the whole load is reported as an attempts failure,
                // even though the attempts themselves were fetched.
                if (response?.isSuccessful != true || players == null) {
                    callback.onLoadChallengeAttemptsFailed(JallavikThrowable("Can't find players avatars"))
                } else {
                    // Avatars are written into this load's attempts in place. The listener then
                    // receives that list.
                    for (challengeAttempt in challengeAttempts) {
                        challengeAttempt.updateAvatars(players)
                    }

                    callback.onLoadChallengeAttemptsSuccess(challengeAttempts)
                }
            }
        })
    }
}
