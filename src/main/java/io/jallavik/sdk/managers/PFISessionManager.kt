/*
 * Implements SessionManager by turning each request into one asynchronous Retrofit call on
 * ApiServices and reporting the outcome through the caller's listener. Request bodies are built
 * from the shared PFIConfiguration plus the lobby, session or sensor passed in, and the local
 * player is read from PFIPlayerManager at call time. Every method has the same shape. A transport
 * failure goes to the listener's error method, wrapping the original throwable. An HTTP reply
 * counts as success only when its status is 2xx and its body carries the expected value. The class
 * keeps no mutable state, so calls are independent and may be in flight together.
 */
package io.jallavik.sdk.managers

import android.app.Application
import io.jallavik.sdk.GameConfiguration
import io.jallavik.sdk.GameLobby
import io.jallavik.sdk.GameSession
import io.jallavik.sdk.callbacks.CreateStoryListener
import io.jallavik.sdk.callbacks.GameSessionListener
import io.jallavik.sdk.callbacks.JoinGameSessionListener
import io.jallavik.sdk.callbacks.JoinLobbyListener
import io.jallavik.sdk.callbacks.LobbyListener
import io.jallavik.sdk.callbacks.PlayAgainListener
import io.jallavik.sdk.callbacks.StoryListener
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.device.Sensor
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.sdk.models.ApiAddedResult
import io.jallavik.sdk.models.ApiCreateGameSessionParameters
import io.jallavik.sdk.models.ApiCreateGameSessionResult
import io.jallavik.sdk.models.ApiCreateLobbyParameters
import io.jallavik.sdk.models.ApiCreateLobbyResult
import io.jallavik.sdk.models.ApiCreateStoryParameters
import io.jallavik.sdk.models.ApiCreateStoryResponse
import io.jallavik.sdk.models.ApiGetStoryParameters
import io.jallavik.sdk.models.ApiGetStoryResponse
import io.jallavik.sdk.models.ApiJoinGameSessionParameters
import io.jallavik.sdk.models.ApiJoinLobbyParameters
import io.jallavik.sdk.models.PlayAgainParameters
import io.jallavik.sdk.network.ApiServices
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * No field changes after construction. playerManager is asked for the local player on each call
 * rather than once, so a player set later is seen by later calls.
 */
internal class PFISessionManager(
    application: Application,
    private val apiServices: ApiServices,
    private val configuration: PFIConfiguration,
    private val playerManager: PFIPlayerManager
) : SessionManager {

    override fun createLobby(sensor: Sensor, callback: LobbyListener) {
        // With no local player, or a player without a nickname, the request still goes out with an
        // empty nickname instead of failing early.
        val nickname = playerManager.localPlayer?.nickname ?: ""
        apiServices.createGameLobby(ApiCreateLobbyParameters(configuration, nickname, sensor.sensorId)).enqueue(object : Callback<ApiCreateLobbyResult?> {
            // Retrofit calls onFailure for network errors or an unreadable body, and onResponse
            // for any HTTP reply, never both, so the listener hears exactly once per call.
            // t.message may be null.
            override fun onFailure(call: Call<ApiCreateLobbyResult?>, t: Throwable) {
                callback.onLobbyError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<ApiCreateLobbyResult?>, response: Response<ApiCreateLobbyResult?>) {
                val gameLobby = response.body()?.gameLobby
                // Both checks are needed: a non-2xx reply has a null body, and a 2xx reply without
                // gameLobby is treated as an error too, so onLobbyCreated never receives a missing
                // lobby.
                if (response.isSuccessful && gameLobby != null) {
                    callback.onLobbyCreated(GameLobby(gameLobby))
                } else {
                    callback.onLobbyError(JallavikThrowable("Can't create lobby"))
                }
            }
        })
    }

    override fun joinLobby(gameLobby: GameLobby, callback: JoinLobbyListener) {
        apiServices.joinGameLobby(ApiJoinLobbyParameters(configuration, gameLobby)).enqueue(object : Callback<ApiAddedResult?> {
            override fun onFailure(call: Call<ApiAddedResult?>, t: Throwable) {
                callback.onLobbyJoinError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<ApiAddedResult?>, response: Response<ApiAddedResult?>) {
                // Comparing with true folds null into failure, so a 200 reply of {"added": false}
                // or of {} ends in onLobbyJoinError just as a 4xx or 5xx reply does.
                if (response.isSuccessful && response.body()?.added == true) {
                    callback.onLobbyJoined()
                } else {
                    callback.onLobbyJoinError(JallavikThrowable("Can't join lobby"))
                }
            }
        })
    }

    override fun createGameSession(gameName: String, gameLobby: GameLobby, callback: GameSessionListener) {
        apiServices.createGameSession(ApiCreateGameSessionParameters(gameName, configuration, gameLobby)).enqueue(object : Callback<ApiCreateGameSessionResult?> {
            override fun onFailure(call: Call<ApiCreateGameSessionResult?>, t: Throwable) {
                callback.onGameSessionError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<ApiCreateGameSessionResult?>, response: Response<ApiCreateGameSessionResult?>) {
                val gameSession = response.body()?.gameSession
                // This uses the same rule as createLobby: success needs a 2xx status and a
                // non-null gameSession, which is wrapped in GameSession before the listener gets
                // it.
                if (response.isSuccessful && gameSession != null) {
                    callback.onGameSessionCreated(GameSession(gameSession))
                } else {
                    callback.onGameSessionError(JallavikThrowable("Can't create game session"))
                }
            }
        })
    }

    override fun joinGameSession(gameSession: GameSession, callback: JoinGameSessionListener) {
        apiServices.joinGameSession(ApiJoinGameSessionParameters(configuration, gameSession)).enqueue(object : Callback<ApiAddedResult?> {
            override fun onFailure(call: Call<ApiAddedResult?>, t: Throwable) {
                callback.onGameSessionJoinError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<ApiAddedResult?>, response: Response<ApiAddedResult?>) {
                // As in joinLobby, only added == true counts; false, null or a missing body all go
                // to onGameSessionJoinError.
                if (response.isSuccessful && response.body()?.added == true) {
                    callback.onGameSessionJoined()
                } else {
                    callback.onGameSessionJoinError(JallavikThrowable("Can't join game session"))
                }
            }
        })
    }

    override fun playAgain(gameSession: GameSession, callback: PlayAgainListener) {
        // Only the session id is sent and the reply body is typed Void, so success rests on the
        // HTTP status alone; any 2xx status calls onPlayAgain.
        apiServices.playAgain(PlayAgainParameters(gameSession.gameSessionId)).enqueue(object : Callback<Void?> {
            override fun onFailure(call: Call<Void?>, t: Throwable) {
                callback.onPlayAgainError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                if (response.isSuccessful) {
                    callback.onPlayAgain()
                } else {
                    callback.onPlayAgainError(JallavikThrowable("Can't play again"))
                }
            }
        })
    }

    override fun createStory(gameSession: GameSession, gameConfiguration: GameConfiguration, callback: CreateStoryListener) {
        // The local player is read here, at call time, and sent together with the configuration,
        // the session id and the chosen GameConfiguration.
        val parameters = ApiCreateStoryParameters(playerManager.localPlayer, configuration, gameSession.gameSessionId, gameConfiguration)
        apiServices.createGameStory(parameters).enqueue(object : Callback<ApiCreateStoryResponse?> {
            override fun onFailure(call: Call<ApiCreateStoryResponse?>, t: Throwable) {
                callback.onStoryCreateError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<ApiCreateStoryResponse?>, response: Response<ApiCreateStoryResponse?>) {
                // A 2xx reply whose saved flag is false or absent is still reported through
                // onStoryCreateError.
                if (response.isSuccessful && response.body()?.saved == true) {
                    callback.onStoryCreated()
                } else {
                    callback.onStoryCreateError(JallavikThrowable("Can't create story"))
                }
            }
        })
    }

    override fun getStory(gameSessionId: String, callback: StoryListener) {
        apiServices.findGameStory(ApiGetStoryParameters(gameSessionId)).enqueue(object : Callback<ApiGetStoryResponse?> {
            override fun onFailure(call: Call<ApiGetStoryResponse?>, t: Throwable) {
                callback.onStoryError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<ApiGetStoryResponse?>, response: Response<ApiGetStoryResponse?>) {
                val story = response.body()?.story
                if (response.isSuccessful && story != null) {
                    // Each missing story field becomes an empty string, so a stored story with
                    // only the name "Intro" comes back as GameConfiguration("Intro", "", "")
                    // rather than as an error.
                    callback.onStoryReady(GameConfiguration(story.name ?: "", story.description ?: "", story.jsonFile ?: ""))
                } else {
                    callback.onStoryError(JallavikThrowable("Can't find story"))
                }
            }
        })
    }
}
