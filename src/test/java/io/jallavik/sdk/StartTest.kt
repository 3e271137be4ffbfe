package io.jallavik.sdk

import android.content.Context
import com.google.gson.JsonParser
import io.jallavik.sdk.common.GameTime
import io.jallavik.sdk.device.SensorType
import io.jallavik.sdk.errors.ErrorType
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.stubs.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val backend = BackendStandIn()

    @After
    fun tearDown() = backend.close()

    @Test
    fun startReadyStoresPlayerAndConfiguration() {
        // startReady registers APP_ID with a firmware and waits until onJallavikReady gives the
        // SDK.
        val sdk = TestHost.startReady(backend)
        val player = sdk.getPlayerManger().getPlayer()!!
        // A first start gives the new player this name and avatar.
        assertEquals("PLAYER", player.name)
        assertEquals("default", player.avatar)
        assertEquals(TestHost.APP_ID, sdk.getConfiguration().appId)
        assertTrue(sdk.getConfiguration().phoneId.isNotEmpty())
        // The game clock must land within 5 s of the device clock after a start.
        assertTrue(Math.abs(GameTime.now().time - System.currentTimeMillis()) < 5000)
    }

    @Test
    fun knownPhoneKeepsItsPlayerOnTheNextStart() {
        val first = TestHost.startReady(backend).getPlayerManger().getPlayer()!!.id
        // Clearing the instance stands for a new process; app storage and the backend keep the
        // first start's state.
        TestHost.putMetaData(backend.url)
        val second = TestHost.start() as JallavikSDK
        assertEquals(first, second.getPlayerManger().getPlayer()!!.id)
    }

    @Test
    fun refusedStartsAnswerOnJallavikError() {
        // Each call rewrites the meta-data and clears the instance, so every refusal comes from a
        // fresh start; a ready answer would fail the cast.
        fun startError(appId: String = TestHost.APP_ID): JallavikThrowable {
            TestHost.putMetaData(backend.url, appId)
            return TestHost.start() as JallavikThrowable
        }
        // Every registerApp call is followed by its own start, so the order of these blocks
        // matters.
        backend.registerApp(TestHost.APP_ID, "Test app", blocked = true)
        assertEquals(ErrorType.AppIsBlocked, startError().errorType)

        val unknown = startError("unregistered-app")
        assertEquals(ErrorType.AppValidationError, unknown.errorType)
        assertTrue(unknown.message!!.contains("unknown"))

        // With no firmware list, the start is refused with a message that names firmware.
        backend.registerApp(TestHost.APP_ID, "Test app", firmwares = null)
        assertTrue(startError().message!!.contains("firmware"))

        backend.registerApp(TestHost.APP_ID, "Test app")
        // Only the next app/start call fails with 500, and the answer carries the generic
        // validation message.
        backend.failNext("app/start", 500)
        val refused = startError()
        assertEquals(ErrorType.AppValidationError, refused.errorType)
        assertEquals("Can't validate app", refused.message)
    }

    @Test
    fun offlineStartUsesTheCachedResult() {
        val playerId = TestHost.startReady(backend).getPlayerManger().getPlayer()!!.id
        // With the backend closed, any later start can only work from what the first start cached
        // in preferences.
        backend.close()
        // as if the result had been cached two days ago, with the server's time of then
        val preferences = TestHost.app().getSharedPreferences("io.jallavik.sdk.preferences", Context.MODE_PRIVATE)
        val key = "io.jallavik.sdk.preferences.app.validation"
        val cache = JsonParser.parseString(preferences.getString(key, "")).asJsonObject
        val result = cache.getAsJsonObject("initializeFrameworkResult")
        val twoDays = TimeUnit.DAYS.toMillis(2)
        // Both times move back by the same two days, so their difference is unchanged.
        cache.addProperty("lastSuccessValidation", cache.get("lastSuccessValidation").asLong - twoDays)
        result.addProperty("serverTime", result.get("serverTime").asLong - twoDays)
        // commit writes synchronously, so the start below reads the edited cache.
        preferences.edit().putString(key, cache.toString()).commit()
        TestHost.putMetaData(backend.url)
        val offline = TestHost.start() as JallavikSDK
        assertEquals(playerId, offline.getPlayerManger().getPlayer()!!.id)
        // Even with a two-day-old cached server time, the clock must still come out near now.
        assertTrue(Math.abs(GameTime.now().time - System.currentTimeMillis()) < 5000)
    }

    @Test
    fun offlineFirstStartAnswersOnJallavikError() {
        // Nothing was cached in this test, so an offline start has nothing to fall back on.
        backend.close()
        TestHost.putMetaData(backend.url)
        assertEquals(ErrorType.AppValidationError, (TestHost.start() as JallavikThrowable).errorType)
    }

    @Test
    fun builderRejectsMissingSettings() {
        fun missing(apiUrl: String?, key: String?, developerId: String?): String {
            TestHost.putMetaData(apiUrl, key, developerId)
            // assertThrows shows that missing meta-data throws from build itself instead of
            // answering on onJallavikError.
            return assertThrows(IllegalArgumentException::class.java) { TestHost.start() }.message!!
        }
        assertTrue(missing(null, TestHost.APP_ID, "dev-1").contains("api url"))
        assertTrue(missing(backend.url, null, "dev-1").contains("ApplicationKey"))
        assertTrue(missing(backend.url, TestHost.APP_ID, null).contains("DeveloperId"))
        // All meta-data is present here, so the only thing missing is the callback.
        TestHost.putMetaData(backend.url)
        val noCallback = assertThrows(IllegalArgumentException::class.java) {
            JallavikSDKBuilder().build(TestHost.app(), SensorType.Ball)
        }
        assertTrue(noCallback.message!!.contains("Callback"))
    }
}
