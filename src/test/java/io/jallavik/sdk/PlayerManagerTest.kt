/*
 * Tests PlayerManager on an SDK that TestHost.startReady has started against a BackendStandIn,
 * including the invite code flow that links two players as friends. Each helper wraps one
 * listener-based call in TestHost.await and returns either the result or the JallavikThrowable.
 * The top-level mySensors helper follows the same pattern and is public, so it can be called from
 * outside this class.
 */
package io.jallavik.sdk

import io.jallavik.sdk.callbacks.AcceptInviteListener
import io.jallavik.sdk.callbacks.FriendsListener
import io.jallavik.sdk.callbacks.InviteCodeListener
import io.jallavik.sdk.callbacks.MySensorsListener
import io.jallavik.sdk.callbacks.PlayerAvatarListener
import io.jallavik.sdk.callbacks.PlayerNameListener
import io.jallavik.sdk.callbacks.TransferPlayerListener
import io.jallavik.sdk.device.Sensor
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.stubs.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The local player's sensors, or the JallavikThrowable. */
fun mySensors(sdk: JallavikSDK): Any = TestHost.await { done ->
    sdk.getPlayerManger().getMySensors(object : MySensorsListener {
        override fun onMySensorsFound(sensors: List<Sensor>) = done(sensors)
        override fun onMySensorsError(error: JallavikThrowable) = done(error)
    })
}

@RunWith(RobolectricTestRunner::class)
class PlayerManagerTest {
    private val backend = BackendStandIn()
    /**
     * Built per test instance, so each test starts with its own SDK and local player.
     */
    private val sdk = TestHost.startReady(backend)
    private val players = sdk.getPlayerManger()

    @After
    fun tearDown() = backend.close()

    @Test
    fun localPlayerIsTheOneTheStartCreated() {
        val player = players.getPlayer()!!
        // The player the start created is known to the backend under the same name.
        assertEquals(player.name, backend.playerName(player.id))
    }

    @Test
    fun renameIsStoredAndKept() {
        val renamed = rename("Ada") as Player
        assertEquals("Ada", backend.playerName(renamed.id))
        // The local player afterwards equals the returned player carrying the name "Ada".
        assertEquals(renamed.copy(name = "Ada"), players.getPlayer())
    }

    @Test
    fun avatarIsKept() {
        val updated = setAvatar("fox") as Player
        assertEquals("fox", updated.avatar)
        assertEquals(updated, players.getPlayer())
    }

    @Test
    fun acceptedInviteMakesFriends() {
        // The inviter makes a code, the local player is then replaced by Bea through
        // transferPlayer, and Bea accepts the code, leaving the inviter as Bea's only friend.
        val inviter = players.getPlayer()!!
        val code = inviteCode() as String
        val invited = Player(backend.addPlayer("Bea"), "Bea", "default")
        val transferred = TestHost.await<Any> { done ->
            sdk.getApiManager().transferPlayer(invited, object : TransferPlayerListener {
                override fun onPlayerTranserred() = done(true)
                override fun onPlayerTransferError(error: JallavikThrowable) = done(error)
            })
        }
        assertEquals(true, transferred)
        assertEquals(true, accept(code))
        assertEquals(listOf(inviter), friends())
    }

    @Test
    fun mySensorsAreTheScannedSensorsOfThePlayer() {
        val scanned = TestHost.scanSensor(sdk)
        val sensor = (mySensors(sdk) as List<*>).single() as Sensor
        // getMySensors hands back the very Sensor object the scan produced, owned by the local
        // player.
        assertSame(scanned, sensor)
        assertEquals(players.getPlayer()!!.id, sensor.ownerId)
    }

    @Test
    fun errorsReachTheListeners() {
        backend.failNext("player/rename", 500)
        // A failed rename leaves the local name as "PLAYER".
        assertTrue(rename("Ada") is JallavikThrowable)
        assertEquals("PLAYER", players.getPlayer()!!.name)
        backend.failNext("player/setavatar", 500)
        assertTrue(setAvatar("fox") is JallavikThrowable)
        // A failed avatar update leaves the avatar as "default".
        assertEquals("default", players.getPlayer()!!.avatar)
        // An unknown invite code is refused without failNext.
        assertTrue(accept("UNKNOWN") is JallavikThrowable)
        backend.failNext("friends/invitation/create", 500)
        assertTrue(inviteCode() is JallavikThrowable)
        // After close, both the friend list and the sensor lookup fail.
        backend.close()
        assertTrue(friends() is JallavikThrowable)
        assertTrue(mySensors(sdk) is JallavikThrowable)
    }

    private fun rename(name: String): Any = TestHost.await { done ->
        players.updatePlayerName(name, object : PlayerNameListener {
            override fun onPlayerNameUpdated(player: Player) = done(player)
            override fun onPlayerNameError(error: JallavikThrowable) = done(error)
        })
    }

    private fun setAvatar(avatar: String): Any = TestHost.await { done ->
        players.updatePlayerAvatar(avatar, object : PlayerAvatarListener {
            override fun onPlayerAvatarUpdated(player: Player) = done(player)
            override fun onPlayerAvatarError(error: JallavikThrowable) = done(error)
        })
    }

    private fun inviteCode(): Any = TestHost.await { done ->
        players.createInviteCode(object : InviteCodeListener {
            override fun onInviteCodeCreated(code: String) = done(code)
            override fun onInviteCodeError(error: JallavikThrowable) = done(error)
        })
    }

    private fun accept(code: String): Any = TestHost.await { done ->
        players.acceptInviteCode(code, object : AcceptInviteListener {
            override fun onInviteAccepted() = done(true)
            override fun onInviteAcceptError(error: JallavikThrowable) = done(error)
        })
    }

    private fun friends(): Any = TestHost.await { done ->
        players.findFriends(object : FriendsListener {
            override fun onFriendsFound(friends: List<Player>) = done(friends)
            override fun onFriendsError(error: JallavikThrowable) = done(error)
        })
    }
}
