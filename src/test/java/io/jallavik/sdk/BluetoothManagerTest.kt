package io.jallavik.sdk

import android.Manifest
import android.bluetooth.BluetoothManager
import io.jallavik.sdk.callbacks.SensorsListener
import io.jallavik.sdk.device.Sensor
import io.jallavik.sdk.device.SensorEventsSubscriber
import io.jallavik.sdk.device.SensorType
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.stubs.BackendStandIn
import io.jallavik.stubs.SensorStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothManagerTest {
    private val backend = BackendStandIn()

    @Before
    fun setUp() {
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(TestHost.app().getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun scanValidatesAndListsSensor() {
        val sdk = TestHost.startReady(backend)
        val stand = SensorStandIn(TestHost.app(), "AA:BB:CC:DD:EE:01")
        val sensors = TestHost.await<List<Sensor>> { done ->
            sdk.getBluetoothManager().startScan(object : SensorsListener {
                override fun onSensorsUpdated(sensors: List<Sensor>) = done(sensors)
                override fun onSensorsError(error: JallavikThrowable) = throw error
            })
            stand.advertise(stand.admin(SensorType.Ball.config, 95, 1040))
        }
        assertEquals("AA BB CC DD EE 01", sensors.single().sensorId)
        val events = mutableListOf<SensorEventType>()
        sensors.single().subscribeToEvents(object : SensorEventsSubscriber {
            override fun onSensorEvent(sensorEvent: SensorEvent) { events.add(sensorEvent.eventType) }
        })
        stand.advertise(stand.flags(4, 8, 1, 500, 200))
        stand.advertise(stand.flags(4, 2, 1, 900, 20))
        TestHost.until { events.size >= 3 }
        println("EVENTS $events")
    }
}
