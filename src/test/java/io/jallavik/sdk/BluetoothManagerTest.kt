/*
 * Tests the SDK's Bluetooth side under Robolectric: scanning and listing sensors, caching their
 * validation in shared preferences, turning advertised packets into sensor events, battery and
 * firmware reports, renaming, and GATT writes and raw-data notifications. SensorStandIn advertises
 * packets and answers GATT connections for one device address, and SensorGattShadow is installed
 * as a Robolectric shadow through @Config. sensorsListener appends every list it is given to
 * updates, and advertise waits for the next entry. Events and raw frames are collected in lists
 * that the tests read after idling the main looper.
 */
package io.jallavik.sdk

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.jallavik.sdk.SensorEventAttributes.AirtimeLevel2
import io.jallavik.sdk.SensorEventAttributes.HardThrow
import io.jallavik.sdk.SensorEventAttributes.SpeedLevel2
import io.jallavik.sdk.SensorEventType.Caught
import io.jallavik.sdk.SensorEventType.Inair
import io.jallavik.sdk.SensorEventType.Jump
import io.jallavik.sdk.SensorEventType.Kick
import io.jallavik.sdk.SensorEventType.LandFeet
import io.jallavik.sdk.SensorEventType.Thrown
import io.jallavik.sdk.SensorEventType.Touch
import io.jallavik.sdk.bluetooth.BluetoothDataRaw
import io.jallavik.sdk.callbacks.SensorNameListener
import io.jallavik.sdk.callbacks.SensorsListener
import io.jallavik.sdk.device.Sensor
import io.jallavik.sdk.device.SensorBatteryLevel
import io.jallavik.sdk.device.SensorEventsSubscriber
import io.jallavik.sdk.device.SensorRawDataSubscriber
import io.jallavik.sdk.device.SensorType
import io.jallavik.sdk.device.SensorTypeUpdateListener
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.stubs.BackendStandIn
import io.jallavik.stubs.SensorGattShadow
import io.jallavik.stubs.SensorStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SensorGattShadow::class])
class BluetoothManagerTest {
    private val backend = BackendStandIn()
    /**
     * advertise compares the size of this list before and after to pick out the newest sensor
     * list.
     */
    private val updates = CopyOnWriteArrayList<List<Sensor>>()
    private val sensorsListener = object : SensorsListener {
        override fun onSensorsUpdated(sensors: List<Sensor>) { updates.add(sensors) }
        // An error during a scan fails the test rather than being collected.
        override fun onSensorsError(error: JallavikThrowable) = throw error
    }
    /**
     * The getter fetches the main looper's shadow again on every use.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * This is the preferences file the SDK writes its sensor cache to; cached reads the entry
     * under CACHE_KEY.
     */
    private val prefs get() = TestHost.app().getSharedPreferences("io.jallavik.sdk.preferences", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // Both permissions and an enabled adapter are set before each test, ahead of any SDK start
        // or scan.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(TestHost.app().getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
    }

    @After
    fun tearDown() = backend.close()

    /**
     * n is a single digit, giving addresses ending 01 to 09; the sensorId seen in the tests is the
     * same address with spaces in place of colons.
     */
    private fun stand(n: Int) = SensorStandIn(TestHost.app(), "AA:BB:CC:DD:EE:0$n")

    private fun startMulti(): JallavikSDK {
        // The app registered here offers firmware "1.04", so a sensor advertising 1040 counts as
        // current and one advertising 1030 as outdated.
        backend.registerApp(TestHost.APP_ID, "Test app", firmwares = listOf(BackendStandIn.Firmware("1.04", 1024)))
        TestHost.putMetaData(backend.url)
        // multiSensorMode lists every scanned sensor, whereas the startReady path lists only the
        // first.
        return TestHost.start(multiSensorMode = true) as JallavikSDK
    }

    /** The stand-in advertises an admin packet; answers the sensors the listener is told of next. */
    private fun advertise(stand: SensorStandIn, version: Int = 1040): List<Sensor> {
        // Taking the size first means the wait ends only on a list reported after this
        // advertisement.
        val before = updates.size
        stand.advertise(stand.admin(SensorType.Ball.config, 95, version))
        TestHost.until { updates.size > before }
        return updates.last()
    }

    private fun listed(sdk: JallavikSDK, stand: SensorStandIn): Sensor {
        // single() requires the scan to report exactly one sensor after the first admin
        // advertisement.
        sdk.getBluetoothManager().startScan(sensorsListener)
        return advertise(stand).single()
    }

    /**
     * The subscription is made before any packet is sent and keeps only event types, in arrival
     * order.
     */
    private fun events(sensor: Sensor) = CopyOnWriteArrayList<SensorEventType>().also { events ->
        sensor.subscribeToEvents(object : SensorEventsSubscriber {
            override fun onSensorEvent(sensorEvent: SensorEvent) { events.add(sensorEvent.eventType) }
        })
    }

    private fun validations() = backend.requests.count { it == "sensor/validate" }

    /**
     * The cache is one JSON object whose "sensors" array holds one entry per sensorId; single()
     * fails if the id is missing or repeated.
     */
    private fun cached(sensorId: String): JsonObject = JsonParser.parseString(prefs.getString(CACHE_KEY, ""))
        .asJsonObject["sensors"].asJsonArray.map { it.asJsonObject }.single { it["sensorId"].asString == sensorId }

    @Test
    fun scanValidatesAndListsOnlyTheFirstSensor() {
        val sdk = TestHost.startReady(backend)
        val sensor = listed(sdk, stand(1))
        assertEquals("AA BB CC DD EE 01", sensor.sensorId)
        assertEquals(SensorType.Ball, sensor.sensorType)
        assertFalse(sensor.isFirmwareOutdated)
        // Validation records the local player as the sensor's owner in the backend.
        assertEquals(backend.sensorRecord("AA BB CC DD EE 01")!!["OwnerId"], sdk.getPlayerManger().getPlayer()!!.id)

        val second = stand(2)
        second.advertise(second.admin(SensorType.Ball.config, 95, 1040))
        // The sleep gives the scan time to see the second sensor, and idle drains the looper, yet
        // only the first sensor is listed and validated.
        Thread.sleep(300)
        looper.idle()
        assertEquals(listOf(sensor), sdk.getBluetoothManager().getSensors())
        assertEquals(1, validations())
    }

    @Test
    fun multiSensorModeListsEverySensorWithItsFirmwareChecked() {
        startMulti().getBluetoothManager().startScan(sensorsListener)
        advertise(stand(1))
        val sensors = advertise(stand(2), version = 1030)
        assertEquals(listOf("AA BB CC DD EE 01", "AA BB CC DD EE 02"), sensors.map { it.sensorId })
        assertEquals(listOf(false, true), sensors.map { it.isFirmwareOutdated })
    }

    @Test
    fun validationIsCachedForThreeDays() {
        val stand = stand(1)
        listed(TestHost.startReady(backend), stand)
        TestHost.putMetaData(backend.url)
        // A second start with the same address reuses the cached validation, so the count stays at
        // 1.
        assertEquals("AA BB CC DD EE 01", listed(TestHost.start() as JallavikSDK, stand).sensorId)
        assertEquals(1, validations())

        // Back-dating validationTime by four days puts it past the three-day limit, so the next
        // start validates again and stores a time from within the last day.
        val entry = cached("AA BB CC DD EE 01").apply { addProperty("validationTime", System.currentTimeMillis() - 4 * DAY) }
        prefs.edit().putString(CACHE_KEY, """{"sensors":[$entry]}""").commit()
        TestHost.putMetaData(backend.url)
        listed(TestHost.start() as JallavikSDK, stand)
        assertEquals(2, validations())
        assertTrue(cached("AA BB CC DD EE 01")["validationTime"].asLong > System.currentTimeMillis() - DAY)
    }

    @Test
    fun ballEventsSkipUnknownAndRepeatedPacketsAndRestartOnLowerIdentifier() {
        val stand = stand(1)
        val events = events(listed(TestHost.startReady(backend), stand))
        // From these packets the expected list shows that the first in-air frame gives Thrown then
        // Inair, later in-air frames give only Inair, the repeated catch is dropped, and
        // identifier 1 after 2 starts a new throw.
        stand.advertise(stand.flags(5, 8, 1)) // a target's packet: accepted, not read
        stand.advertise(stand.flags(4, 8, 1, 500, 200))
        stand.advertise(stand.flags(4, 8, 1, 600, 250)) // still in air: no second Thrown
        stand.advertise(stand.flags(4, 2, 2, 900, 20))
        stand.advertise(stand.flags(4, 2, 2, 900, 20)) // the same catch again
        stand.advertise(stand.flags(4, 8, 1, 300, 100)) // identifier 1 again: a new sequence, a new throw
        looper.idle()
        assertEquals(listOf(Thrown, Inair, Inair, Caught, Thrown, Inair), events)
    }

    @Test
    fun footballEventsKickAndTouch() {
        val stand = stand(1)
        // Starting with SensorType.Football makes the scanned sensor report that type.
        val sensor = listed(TestHost.startReady(backend, SensorType.Football), stand)
        assertEquals(SensorType.Football, sensor.sensorType)
        val events = events(sensor)
        // This second subscriber keeps whole events so that the kick's attributes can be checked;
        // both subscribers receive the same packets.
        val kicks = CopyOnWriteArrayList<SensorEvent>()
        sensor.subscribeToEvents(object : SensorEventsSubscriber {
            override fun onSensorEvent(sensorEvent: SensorEvent) { kicks.add(sensorEvent) }
        })
        stand.advertise(stand.flags(7, 1, 1, millis = 1200, word11 = 1500)) // 54 km/h
        stand.advertise(stand.flags(7, 16, 2))
        looper.idle()
        assertEquals(listOf(Kick, Touch), events)
        // The levels come from the kick's own frame.
        assertEquals(setOf(AirtimeLevel2, SpeedLevel2, HardThrow), kicks.first().attributes.toSet())
    }

    @Test
    fun trampolineJumpsAndLandsFeet600msAfterTheLastInAirPacket() {
        val stand = stand(1)
        val events = events(listed(TestHost.startReady(backend, SensorType.Trampoline), stand))
        stand.advertise(stand.flags(6, 2, 1, heightCm = 100))
        // idleFor moves the looper's clock, so the second in-air packet arrives 400 ms after the
        // first.
        looper.idleFor(Duration.ofMillis(400))
        stand.advertise(stand.flags(6, 2, 1, heightCm = 150))
        looper.idleFor(Duration.ofMillis(599))
        // 599 ms after the last in-air packet LandFeet is still missing; one more millisecond
        // reaches 600 and delivers it.
        assertEquals(listOf(Thrown, Inair, Jump, Inair), events)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf(Thrown, Inair, Jump, Inair, LandFeet), events)
    }

    @Test
    fun adminPacketsSetBatteryAndReportANewFirmware() {
        val stand = stand(1)
        val sensor = listed(TestHost.startReady(backend), stand)
        stand.advertise(stand.admin(SensorType.Ball.config, 95, 1040))
        // The admin packet updates the listed Sensor in place: 95 reads as Great, and version 1040
        // matches the offered "1.04".
        assertEquals(SensorBatteryLevel.Great, sensor.batteryLevel)
        assertFalse(sensor.isFirmwareOutdated)

        stand.advertise(stand.admin(SensorType.Ball.config, 95, 1030))
        assertTrue(sensor.isFirmwareOutdated)
        // A lower version marks the sensor outdated and sends "1.03" to the backend through a
        // single "sensor/firmware/update" request; until waits for the backend record to change.
        TestHost.until { backend.sensorRecord(sensor.sensorId)!!["FirmwareVersion"] == "1.03" }
        assertEquals(1, backend.requests.count { it == "sensor/firmware/update" })

        // copyOf(12) cuts the packet short, so neither the battery value 10 nor the version 1040
        // is applied, and the earlier values stay.
        stand.advertise(stand.admin(SensorType.Ball.config, 10, 1040).copyOf(12)) // too short to read
        assertEquals(SensorBatteryLevel.Great, sensor.batteryLevel)
        assertEquals("1.03", sensor.firmwareVersion)
    }

    @Test
    fun renameUpdatesSensorAndCacheAndRefusesANameInUse() {
        val manager = startMulti().getBluetoothManager().apply { startScan(sensorsListener) }
        advertise(stand(1))
        val (first, second) = advertise(stand(2))
        // Answers the renamed Sensor or the error.
        fun rename(sensor: Sensor, name: String) = TestHost.await<Any> { done ->
            manager.updateSensorName(sensor, name, object : SensorNameListener {
                override fun onSensorNameUpdated(sensor: Sensor) = done(sensor)
                override fun onSensorNameError(error: JallavikThrowable) = done(error)
            })
        }
        // A successful rename returns the same Sensor, updated in place, and writes GivenName into
        // the cached apiSensor entry.
        assertEquals(first, rename(first, "Rocket"))
        assertEquals("Rocket", first.givenName)
        assertEquals("Rocket", cached(first.sensorId)["apiSensor"].asJsonObject["GivenName"].asString)

        // A name already held by another sensor is refused, and neither the second sensor nor its
        // cache entry changes.
        assertEquals("The name Rocket is already in use", (rename(second, "Rocket") as JallavikThrowable).message)
        assertEquals("", second.givenName)
        assertEquals("", cached(second.sensorId)["apiSensor"].asJsonObject["GivenName"].asString)
    }

    @Test
    fun setNewTypeWritesTheTypeOverGatt() {
        val stand = stand(1)
        val sensor = listed(TestHost.startReady(backend), stand)
        // setNewType is started first and acceptConnection second, inside the same await, so the
        // pending connection completes while the test waits.
        val updated = TestHost.await<Sensor> { done ->
            sensor.setNewType(SensorType.Football, object : SensorTypeUpdateListener {
                override fun onSensorTypeUpdated(sensor: Sensor) = done(sensor)
            })
            stand.acceptConnection()
        }
        // Only the Football config value is written, and the GATT connection is closed afterwards.
        assertEquals(listOf(SensorType.Football.config.toByte()), stand.writtenBytes()!!.toList())
        assertEquals(SensorType.Football, updated.sensorType)
        assertTrue(shadowOf(stand.gatt()).isClosed)
    }

    @Test
    fun rawDataFlowsOverGattWhileSubscribed() {
        val stand = stand(1)
        val sensor = listed(TestHost.startReady(backend), stand)
        val frames = CopyOnWriteArrayList<BluetoothDataRaw>()
        val recorder = object : SensorRawDataSubscriber {
            override fun onSensorRawData(data: BluetoothDataRaw) { frames.add(data) }
        }
        val other = object : SensorRawDataSubscriber { override fun onSensorRawData(data: BluetoothDataRaw) {} }
        sensor.subscribeToRawData(recorder)
        sensor.subscribeToRawData(other)
        // Two subscribers share one GATT connection, and notifications start once the connection
        // is accepted.
        assertEquals(1, shadowOf(stand.device).bluetoothGatts.size)
        stand.acceptConnection()
        assertTrue(stand.notifying())

        stand.notifyRawData(stand.rawPacket(1)) // leaves the last packet at number 1, whatever came before
        looper.idle()
        frames.clear()
        stand.notifyRawData(stand.rawPacket(2, 1000))
        looper.idle()
        // A packet numbered 2 with 1000 yields no frame on its own; only after the following
        // packet does one frame arrive, and it carries gyrxRaw 1000.
        assertEquals(0, frames.size)
        stand.notifyRawData(stand.rawPacket(2, 0))
        looper.idle()
        assertEquals(1000, frames.single().gyrxRaw)

        sensor.unSubscribeRawData(recorder)
        // The connection stays open while any raw-data subscriber remains and closes when the last
        // one leaves.
        assertFalse(shadowOf(stand.gatt()).isClosed)
        sensor.unSubscribeRawData(other)
        assertTrue(shadowOf(stand.gatt()).isClosed)
    }

    private companion object {
        /**
         * CACHE_KEY is the preferences key of the sensor cache; DAY is one day in milliseconds,
         * used to back-date and bound validationTime.
         */
        const val CACHE_KEY = "io.jallavik.sdk.preferences.sensors"
        const val DAY = 86_400_000L
    }
}
