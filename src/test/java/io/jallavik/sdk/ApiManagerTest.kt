/*
 * Exercises the SDK's ApiManager against a BackendStandIn that TestHost.startReady wires up for
 * each test, which also leaves a local player behind. Each private helper wraps one listener-based
 * call in TestHost.await and hands back either the success value or the error object, so a test
 * can assert on either through a single Any result. The helpers build on one another: myChallenge
 * sends a challenge to the local player and reads it back, and the attempt helpers need such a
 * Challenge first. Ranks and lists come from the scores that earlier rank calls stored, so the
 * order of calls inside a test matters.
 */
package io.jallavik.sdk

import io.jallavik.sdk.callbacks.ChallengeAttemptsListener
import io.jallavik.sdk.callbacks.ChallengeListener
import io.jallavik.sdk.callbacks.GetPlayerByIdListener
import io.jallavik.sdk.callbacks.LogChallengeAttemptListener
import io.jallavik.sdk.callbacks.PlayerAvatarListener
import io.jallavik.sdk.callbacks.ScoreInWorldListener
import io.jallavik.sdk.callbacks.ScoreListListener
import io.jallavik.sdk.callbacks.SendChallengeListener
import io.jallavik.sdk.callbacks.TransferPlayerListener
import io.jallavik.sdk.callbacks.UpdateFcmTokenListener
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.stubs.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class ApiManagerTest {
    /**
     * With these settings a six-score list comes back as ranks 1, 2, 4 and 6, which is what the
     * expected lists in scoreListIsRankedAndCachedPerConfig encode.
     */
    private val backend = BackendStandIn(topCount = 2, ranksBetween = 2)
    /**
     * These fields are built per test instance, so each test gets a fresh SDK and backend; me can
     * be read with !! because startReady has already created the local player.
     */
    private val sdk = TestHost.startReady(backend)
    private val api = sdk.getApiManager()
    private val me = sdk.getPlayerManger().getPlayer()!!

    /**
     * Closing the backend after each test stops its requests from reaching the next test's
     * instance.
     */
    @After
    fun tearDown() = backend.close()

    /**
     * Reports score under configId and answers the rank it gets, or the error; error!! assumes the
     * failure callback always carries a Throwable.
     */
    private fun rank(score: Int, configId: String = "config-1"): Any = TestHost.await { done ->
        api.fetchScoreRankInWorld(score, configId, "Game", object : ScoreInWorldListener {
            override fun onScoreReady(rank: Int) = done(rank)
            override fun onScoreRankFetchFailed(error: Throwable?) = done(error!!)
        })
    }

    /**
     * Without forceRefresh the answer may come from the SDK's cache, which the "score/list"
     * request count in scoreListIsRankedAndCachedPerConfig checks.
     */
    private fun scores(forceRefresh: Boolean = false): Any = TestHost.await { done ->
        api.refreshScoreList("config-1", forceRefresh, object : ScoreListListener {
            override fun onScoreListAvailable(scores: List<Score>) = done(scores)
            override fun onScoreListError(error: JallavikThrowable) = done(error)
        })
    }

    /**
     * Addresses the challenge to toPlayerId alone and answers the new challenge id as a String, or
     * the error.
     */
    private fun send(toPlayerId: String, durationSeconds: Long = 60): Any = TestHost.await { done ->
        val params = SendChallengeParameters("Beat me", listOf(toPlayerId), listOf("nick"), "0", "session-1", durationSeconds)
        api.sendChallenge(params, object : SendChallengeListener {
            override fun onChallengeSendSuccess(challengeId: String) = done(challengeId)
            override fun onChallengeSendFailed(error: JallavikThrowable) = done(error)
        })
    }

    /**
     * Unlike the other helpers, this one rethrows the error instead of returning it, so its result
     * can be typed List<Challenge>.
     */
    private fun toMe(): List<Challenge> = TestHost.await { done ->
        api.findToMeChallenges(object : ChallengeListener {
            override fun onChallengeToMeSuccess(challenges: List<Challenge>) = done(challenges)
            override fun onChallengeToMeError(error: JallavikThrowable) = throw error
        })
    }

    /**
     * Logs score as an attempt at challenge under "config-1" and answers the attempt's rank within
     * that challenge.
     */
    private fun attempt(challenge: Challenge, score: Int): Any = TestHost.await { done ->
        api.logChallengeAttempt(challenge, "config-1", score, object : LogChallengeAttemptListener {
            override fun onChallengeScoreRank(rank: Int) = done(rank)
            override fun onChallengeScoreRankError(error: JallavikThrowable) = done(error)
        })
    }

    private fun attempts(challengeId: String): Any = TestHost.await { done ->
        api.getChallengeAttempts(challengeId, object : ChallengeAttemptsListener {
            override fun onLoadChallengeAttemptsSuccess(challengeAttempts: List<ChallengeAttempt>) = done(challengeAttempts)
            override fun onLoadChallengeAttemptsFailed(error: JallavikThrowable) = done(error)
        })
    }

    private fun player(playerId: String): Any = TestHost.await { done ->
        api.getPlayer(playerId, object : GetPlayerByIdListener {
            override fun onPlayerReady(player: Player) = done(player)
            override fun onPlayerError(error: JallavikThrowable) = done(error)
        })
    }

    /**
     * single() fails unless this is the only challenge sent to the local player so far.
     */
    private fun myChallenge(): Challenge {
        send(me.id)
        return toMe().single()
    }

    @Test
    fun scoreRankCountsHigherScoresOfItsConfig() {
        // Of the config-1 scores 50 and 70, only 70 is above 60, so 60 ranks 2; the 90 under
        // config-2 is not counted.
        rank(50)
        rank(90, "config-2")
        rank(70)
        assertEquals(2, rank(60))
    }

    @Test
    fun scoreListIsRankedAndCachedPerConfig() {
        for (score in listOf(10, 20, 30, 40, 50, 60)) rank(score)
        // Six scores 10 to 60 ranked high to low put 60, 50, 30 and 10 at ranks 1, 2, 4 and 6.
        val expected = listOf(Score(60, 1), Score(50, 2), Score(30, 4), Score(10, 6))
        assertEquals(expected, scores())
        rank(70)
        // After 70 is added, the unforced read still returns the old list, and only one
        // "score/list" request was made, which shows the list came from the cache.
        assertEquals(expected, scores())
        assertEquals(1, backend.requests.count { it == "score/list" })
        // Forcing a refresh puts 70 at rank 1 and moves every other score down one, so ranks 2, 4
        // and 6 now hold 60, 40 and 20.
        assertEquals(listOf(Score(70, 1), Score(60, 2), Score(40, 4), Score(20, 6)), scores(forceRefresh = true))

        // two lists asked for at once each reach their own listener
        rank(90, "config-2")
        // Each listener stores its answer under the configId it asked for, and until polls until
        // both answers have arrived.
        val lists = ConcurrentHashMap<String, List<Score>>()
        for (configId in listOf("config-1", "config-2")) {
            api.refreshScoreList(configId, true, object : ScoreListListener {
                override fun onScoreListAvailable(scores: List<Score>) { lists[configId] = scores }
                override fun onScoreListError(error: JallavikThrowable) = throw error
            })
        }
        TestHost.until { lists.size == 2 }
        // config-2 holds only the 90 reported just above, while config-1's list still starts with
        // 70.
        assertEquals(listOf(Score(90, 1)), lists["config-2"])
        assertEquals(Score(70, 1), lists["config-1"]!!.first())
    }

    @Test
    fun fcmTokenIsStoredForThePhone() {
        val answer: Any = TestHost.await { done ->
            api.updateUserFcmToken("fcm-token-1", object : UpdateFcmTokenListener {
                override fun onFcmTokenUpdated() = done(true)
                override fun onFcmTokenUpdateError(error: JallavikThrowable) = done(error)
            })
        }
        assertEquals(true, answer)
        // The token is stored under the configuration's phoneId.
        assertEquals("fcm-token-1", backend.phoneTokens[sdk.getConfiguration().phoneId])
    }

    @Test
    fun sendChallengeAnswersTheNewId() {
        val first = send(backend.addPlayer("Bob")) as String
        assertTrue(first.isNotEmpty())
        // Two sends give different ids, one to the new player Bob and one to the local player.
        assertNotEquals(first, send(me.id))
    }

    @Test
    fun challengesToMeArriveAsChallenges() {
        val mine = send(me.id, durationSeconds = 120)
        send(backend.addPlayer("Bob"))
        // Only the challenge sent to the local player comes back; Bob's does not, so single()
        // holds.
        val challenge = toMe().single()
        assertEquals(mine, challenge.id)
        assertEquals("Beat me", challenge.message)
        assertTrue(challenge.isMyChallenge())
        // The range allows for time passing between the 120-second send and this check.
        assertTrue(challenge.secondsLeft() in 115..120)
    }

    @Test
    fun challengeAttemptIsRankedWithinItsChallenge() {
        send(me.id)
        send(me.id)
        // Destructuring takes the two challenges in the order findToMeChallenges returns them.
        val (challenge, other) = toMe()
        attempt(other, 100)
        attempt(challenge, 30)
        attempt(challenge, 50)
        // Only 30 and 50 belong to challenge, and 40 is beaten only by 50, so it ranks 2; the 100
        // logged against other is not counted.
        assertEquals(2, attempt(challenge, 40))
    }

    @Test
    fun challengeAttemptsCarryTheirPlayersAvatars() {
        // The avatar is set to "fox" first so the attempts logged afterwards carry it.
        TestHost.await<Any> { done ->
            sdk.getPlayerManger().updatePlayerAvatar("fox", object : PlayerAvatarListener {
                override fun onPlayerAvatarUpdated(player: Player) = done(player)
                override fun onPlayerAvatarError(error: JallavikThrowable) = done(error)
            })
        }
        send(me.id)
        send(me.id)
        val (challenge, other) = toMe()
        attempt(challenge, 30)
        attempt(challenge, 50)
        attempt(other, 70)
        val loaded = attempts(challenge.id)
        // loading another challenge's attempts leaves the list handed out before as it was
        attempts(other.id)
        // The 70 logged against other is excluded, and the two attempts keep the order in which
        // they were logged.
        assertEquals(listOf(ChallengeAttempt(challenge.id, me.id, me.name, 30, "fox"),
            ChallengeAttempt(challenge.id, me.id, me.name, 50, "fox")), loaded)
    }

    @Test
    fun getPlayerFindsKnownPlayersOnly() {
        val bobId = backend.addPlayer("Bob")
        // A player added by name alone reads back with avatar "default"; an unknown id arrives as
        // a JallavikThrowable.
        assertEquals(Player(bobId, "Bob", "default"), player(bobId))
        assertTrue(player("no-such-player") is JallavikThrowable)
    }

    @Test
    fun transferPlayerReplacesTheLocalPlayer() {
        val bob = player(backend.addPlayer("Bob")) as Player
        val answer: Any = TestHost.await { done ->
            api.transferPlayer(bob, object : TransferPlayerListener {
                override fun onPlayerTranserred() = done(true)
                override fun onPlayerTransferError(error: JallavikThrowable) = done(error)
            })
        }
        assertEquals(true, answer)
        // After the transfer, getPlayer returns a Player equal to Bob.
        assertEquals(bob, sdk.getPlayerManger().getPlayer())
    }

    @Test
    fun serverAndNetworkFailuresReachTheErrorCallbacks() {
        // The next "score/new" request is answered with status 500, and the error message must
        // carry that code; rank's listener receives a plain Throwable.
        backend.failNext("score/new", 500)
        assertTrue((rank(10) as Throwable).message!!.contains("500"))
        assertTrue(attempts("no-such-challenge") is JallavikThrowable)
        assertTrue(attempt(myChallenge().copy(id = "no-such-challenge"), 10) is JallavikThrowable)
        // Once the backend is closed every request fails, so even the score list ends in a
        // JallavikThrowable.
        backend.close()
        assertTrue(scores() is JallavikThrowable)
    }
}
