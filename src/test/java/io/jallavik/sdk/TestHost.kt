package io.jallavik.sdk

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.os.Bundle
import android.os.Looper
import io.jallavik.sdk.callbacks.SensorsListener
import io.jallavik.sdk.device.Sensor
import io.jallavik.sdk.device.SensorType
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.stubs.BackendStandIn
import io.jallavik.stubs.SensorStandIn
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicReference

/** The host app's part in the tests: its manifest meta-data, a fresh process, and waiting for answers. */
object TestHost {
    /**
     * APP_ID serves as the backend registration and as the default applicationKey, so startReady's
     * start is accepted.
     */
    const val APP_ID = "test-app"

    fun app(): Application = RuntimeEnvironment.getApplication()

    /** Puts the SDK's meta-data into the app's package info; a null value is left out. */
    fun putMetaData(apiUrl: String?, applicationKey: String? = APP_ID, developerId: String? = "dev-1") {
        val packageManager = shadowOf(app().packageManager)
        val info = packageManager.getInternalMutablePackageInfo(app().packageName)
        info.versionName = "1.0"
        // The whole bundle is replaced, so a key left out here is absent even if an earlier call
        // set it.
        info.applicationInfo!!.metaData = Bundle().apply {
            apiUrl?.let { putString("io.jallavik.sdk.apiUrl", it) }
            applicationKey?.let { putString("io.jallavik.sdk.applicationKey", it) }
            developerId?.let { putString("io.jallavik.sdk.developerId", it) }
        }
        // A new process starts without the SDK object the last test built.
        PFISDKJallavik::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Starts the SDK as an app does and answers the JallavikSDK or the JallavikThrowable. */
    fun start(sensorType: SensorType = SensorType.Ball, multiSensorMode: Boolean = false): Any = await { done ->
        JallavikSDKBuilder().enableMultiSensorMode(multiSensorMode).addCallback(object : PFICallback {
            // Whichever callback fires first becomes the answer; the caller casts it to the type
            // it expects.
            override fun onJallavikReady(sdk: JallavikSDK) = done(sdk)
            override fun onJallavikError(error: JallavikThrowable) = done(error)
        }).build(app(), sensorType)
    }

    fun startReady(backend: BackendStandIn, sensorType: SensorType = SensorType.Ball): JallavikSDK {
        // The firmware "1.04" is the version that the 1040 admin advertisement in scanSensor reads
        // as.
        backend.registerApp(APP_ID, "Test app", firmwares = listOf(BackendStandIn.Firmware("1.04", 1024)))
        putMetaData(backend.url)
        return start(sensorType) as JallavikSDK
    }

    /** Bluetooth on and allowed, a scan, and the sensor stand-in at the address as the sensor it lists. */
    fun scanSensor(sdk: JallavikSDK, address: String = "AA:BB:CC:DD:EE:01"): Sensor {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app().getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        val stand = SensorStandIn(app(), address)
        return await { done ->
            sdk.getBluetoothManager().startScan(object : SensorsListener {
                // single() throws unless exactly one sensor is listed, so any second advertiser
                // fails the scan.
                override fun onSensorsUpdated(sensors: List<Sensor>) = done(sensors.single())
                // A scan error is rethrown inside the listener instead of ending up as the answer.
                override fun onSensorsError(error: JallavikThrowable) = throw error
            })
            // The advertisement comes after startScan inside the block, so the scan is already
            // running when it arrives.
            stand.advertise(stand.admin(SensorType.Ball.config, 95, 1040))
        }
    }

    /** Runs the main looper until block's answer has come. */
    fun <T : Any> await(timeoutMillis: Long = 10_000, block: (done: (T) -> Unit) -> Unit): T {
        // done may be called off the main thread, so the answer goes through an AtomicReference.
        // Null means no answer yet, which is why T must be non-null.
        val result = AtomicReference<T>()
        block { result.set(it) }
        until(timeoutMillis) { result.get() != null }
        return result.get()
    }

    /** Runs the main looper until the condition holds. */
    fun until(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            // The deadline is checked before every idle; once it passes, check throws
            // IllegalStateException with this message.
            check(System.currentTimeMillis() < end) { "Nothing came in $timeoutMillis ms" }
            // idle runs the main-looper tasks queued so far, where the callbacks come from; the
            // sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
