/*
 * Contract that PFISessionManager implements for the multiplayer flow. A lobby is created for a
 * sensor and joined, and a game session is created from that lobby and joined. A session can then
 * be replayed, and it can be given a story that is later fetched by its session id.
 */
package io.jallavik.sdk.managers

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
import io.jallavik.sdk.device.Sensor

/**
 * Game lobbies, game sessions and their stories. Results come back through the given listener.
 */
interface SessionManager {

    /** Creates a lobby for the sensor with the local player as host. */
    fun createLobby(sensor: Sensor, callback: LobbyListener)

    fun joinLobby(gameLobby: GameLobby, callback: JoinLobbyListener)

    /**
     * gameName travels with the lobby in the request, and the created session reaches the listener
     * as a GameSession.
     */
    fun createGameSession(gameName: String, gameLobby: GameLobby, callback: GameSessionListener)

    fun joinGameSession(gameSession: GameSession, callback: JoinGameSessionListener)

    fun playAgain(gameSession: GameSession, callback: PlayAgainListener)

    /**
     * The story is stored against the session's id, which getStory later uses to fetch it.
     */
    fun createStory(gameSession: GameSession, gameConfiguration: GameConfiguration, callback: CreateStoryListener)

    /** The story stored for the session, as the GameConfiguration it was created with. */
    fun getStory(gameSessionId: String, callback: StoryListener)
}
