package io.jallavik.sdk

import io.jallavik.sdk.common.GameTime
import io.jallavik.stubs.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val backend = BackendStandIn()

    @After
    fun tearDown() = backend.close()

    @Test
    fun startReadyStoresPlayerAndConfiguration() {
        val sdk = TestHost.startReady(backend)
        val player = sdk.getPlayerManger().getPlayer()!!
        assertEquals("PLAYER", player.name)
        assertEquals("default", player.avatar)
        assertEquals(TestHost.APP_ID, sdk.getConfiguration().appId)
        assertTrue(sdk.getConfiguration().phoneId.isNotEmpty())
        assertTrue(Math.abs(GameTime.now().time - System.currentTimeMillis()) < 5000)
    }
}
