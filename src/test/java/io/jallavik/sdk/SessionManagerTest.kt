/*
 * Tests SessionManager's lobby, game session, play-again and story calls against a BackendStandIn,
 * reading the backend's lobbyPlayers, sessionPlayers and sessionRounds maps to see what each call
 * recorded. A lobby needs a scanned Sensor, and a session needs a lobby, so newSession chains
 * sensor, createLobby and createSession. Each helper wraps its call in TestHost.await and returns
 * the result or the JallavikThrowable.
 */
package io.jallavik.sdk

import io.jallavik.sdk.callbacks.CreateStoryListener
import io.jallavik.sdk.callbacks.GameSessionListener
import io.jallavik.sdk.callbacks.JoinGameSessionListener
import io.jallavik.sdk.callbacks.JoinLobbyListener
import io.jallavik.sdk.callbacks.LobbyListener
import io.jallavik.sdk.callbacks.PlayAgainListener
import io.jallavik.sdk.callbacks.StoryListener
import io.jallavik.sdk.device.Sensor
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.stubs.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private val backend = BackendStandIn()
    private val sdk = TestHost.startReady(backend)
    private val sessions = sdk.getSessionManger()
    private val player = sdk.getPlayerManger().getPlayer()!!

    @After
    fun tearDown() = backend.close()

    @Test
    fun createLobbyHostedByTheLocalPlayer() {
        val lobby = createLobby() as GameLobby
        assertEquals(backend.url.removePrefix("http://").trimEnd('/'), lobby.serverHostName)
        assertEquals(player.id, lobby.hostPlayerId)
        // The lobby takes the sensorId of the sensor that TestHost.scanSensor produced.
        assertEquals("AA BB CC DD EE 01", lobby.sensorId)
        assertEquals(listOf(player.id), backend.lobbyPlayers[lobby.gameLobbyId])
    }

    @Test
    fun joinLobbyAddsTheLocalPlayer() {
        val lobby = createLobby() as GameLobby
        assertEquals(true, joinLobby(lobby))
        // Joining the lobby it created adds the local player's id a second time.
        assertEquals(listOf(player.id, player.id), backend.lobbyPlayers[lobby.gameLobbyId])
    }

    @Test
    fun createGameSessionFromTheLobby() {
        val lobby = createLobby() as GameLobby
        val session = createSession(lobby) as GameSession
        // The session carries the lobby's id and the name "Match", with the local player recorded
        // as creator and its only member.
        assertEquals(lobby.gameLobbyId, session.gameLobbyId)
        assertEquals("Match", session.name)
        assertEquals(player.id, session.createdByPlayerId)
        assertEquals(player.name, session.createdByPlayerNick)
        assertEquals(listOf(player.id), backend.sessionPlayers[session.gameSessionId])
    }

    @Test
    fun joinGameSessionAddsAPlayer() {
        // a session another player created: the local player is the one who joins
        val session = newSession().copy(createdByPlayerId = backend.addPlayer("Host"), createdByPlayerNick = "Host")
        val joined = TestHost.await<Any> { done ->
            sessions.joinGameSession(session, object : JoinGameSessionListener {
                override fun onGameSessionJoined() = done(true)
                override fun onGameSessionJoinError(error: JallavikThrowable) = done(error)
            })
        }
        assertEquals(true, joined)
        assertEquals(listOf(player.id, player.id), backend.sessionPlayers[session.gameSessionId])
    }

    @Test
    fun playAgainStartsANewRound() {
        val session = newSession()
        assertEquals(true, playAgain(session))
        // Playing again on a fresh session raises its round count to 2.
        assertEquals(2, backend.sessionRounds[session.gameSessionId])
    }

    @Test
    fun storyComesBackAsCreated() {
        val session = newSession()
        // The third argument is a JSON string, and the story read back must equal the one created.
        val configuration = GameConfiguration("Juggle", "Keep it up", """{"rounds":3}""")
        val created = TestHost.await<Any> { done ->
            sessions.createStory(session, configuration, object : CreateStoryListener {
                override fun onStoryCreated() = done(true)
                override fun onStoryCreateError(error: JallavikThrowable) = done(error)
            })
        }
        assertEquals(true, created)
        assertEquals(configuration, getStory(session.gameSessionId))
    }

    @Test
    fun errorsReachTheListeners() {
        val session = newSession()
        // An unknown lobby id, an unknown session id, and a story read before any story was
        // created each end in a JallavikThrowable.
        assertTrue(joinLobby(GameLobby("unknown", null, null, null, null)) is JallavikThrowable)
        assertTrue(playAgain(session.copy(gameSessionId = "unknown")) is JallavikThrowable)
        assertTrue(getStory(session.gameSessionId) is JallavikThrowable)
        backend.failNext("gamesession/create", 500)
        assertTrue(createSession(GameLobby(session.gameLobbyId, null, null, null, null)) is JallavikThrowable)
        backend.close()
        // The sensor already listed by newSession's scan is passed in instead of scanning again
        // after the backend is closed.
        assertTrue(createLobby(sdk.getBluetoothManager().getSensors().single()) is JallavikThrowable)
    }

    /**
     * Every call runs a new scan through TestHost.scanSensor.
     */
    private fun sensor(): Sensor = TestHost.scanSensor(sdk)

    private fun newSession() = createSession(createLobby() as GameLobby) as GameSession

    private fun createLobby(sensor: Sensor = sensor()): Any = TestHost.await { done ->
        sessions.createLobby(sensor, object : LobbyListener {
            override fun onLobbyCreated(gameLobby: GameLobby) = done(gameLobby)
            override fun onLobbyError(error: JallavikThrowable) = done(error)
        })
    }

    private fun joinLobby(lobby: GameLobby): Any = TestHost.await { done ->
        sessions.joinLobby(lobby, object : JoinLobbyListener {
            override fun onLobbyJoined() = done(true)
            override fun onLobbyJoinError(error: JallavikThrowable) = done(error)
        })
    }

    private fun createSession(lobby: GameLobby): Any = TestHost.await { done ->
        sessions.createGameSession("Match", lobby, object : GameSessionListener {
            override fun onGameSessionCreated(gameSession: GameSession) = done(gameSession)
            override fun onGameSessionError(error: JallavikThrowable) = done(error)
        })
    }

    private fun playAgain(session: GameSession): Any = TestHost.await { done ->
        sessions.playAgain(session, object : PlayAgainListener {
            override fun onPlayAgain() = done(true)
            override fun onPlayAgainError(error: JallavikThrowable) = done(error)
        })
    }

    private fun getStory(sessionId: String): Any = TestHost.await { done ->
        sessions.getStory(sessionId, object : StoryListener {
            override fun onStoryReady(gameConfiguration: GameConfiguration) = done(gameConfiguration)
            override fun onStoryError(error: JallavikThrowable) = done(error)
        })
    }
}
