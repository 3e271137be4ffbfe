/*
 * Drives BLE scanning and GATT for the sensors. Each scan result goes through onAdvertisement,
 * which records the device and then either hands the packet to a listed PFISensor or starts
 * validate. validate lists the sensor from the SharedPreferences cache or after a server call, and
 * listSensor then reports the whole list to the SensorsListener. A PFISensor calls back through
 * its SensorConnection, which queues a type in pendingTypes or marks raw data and then calls
 * connect. GattCallback discovers services, runPending writes the type and enables notifications,
 * and the write confirmation reaches the sensor on the main thread. Every map is keyed by the same
 * id, which is built from the device address.
 */
package io.jallavik.sdk.bluetooth

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import com.google.gson.Gson
import io.jallavik.sdk.PFIExecutors
import io.jallavik.sdk.callbacks.SensorNameListener
import io.jallavik.sdk.callbacks.SensorsListener
import io.jallavik.sdk.common.Logger
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.device.PFISensor
import io.jallavik.sdk.device.Sensor
import io.jallavik.sdk.device.SensorType
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.sdk.managers.FirmwareManager
import io.jallavik.sdk.models.ApiResultWrapper
import io.jallavik.sdk.models.ApiSensor
import io.jallavik.sdk.models.ApiSensorCache
import io.jallavik.sdk.models.ApiSensorUpdateParameters
import io.jallavik.sdk.models.ApiSensorsCache
import io.jallavik.sdk.models.ApiUpdateSensorFirmwareParameters
import io.jallavik.sdk.models.ApiValidateSensor
import io.jallavik.sdk.models.ApiValidateSensorResult
import io.jallavik.sdk.network.ApiServices
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date
import java.util.UUID

/**
 * Joins the Android BLE stack to the sensors: advertisements become listed PFISensors and their
 * packets, GATT carries the type change and the raw movement data.
 */
@SuppressLint("MissingPermission")
internal class PFIBluetoothManagerImpl(
    private val application: Application,
    private val firmwareManager: FirmwareManager,
    private val apiServices: ApiServices,
    private val sensorType: SensorType,
    private val configuration: PFIConfiguration,
    private val multiSensorMode: Boolean
) : PFIBluetoothManager {

    /**
     * Serializes the validation cache to and from the JSON string kept in preferences.
     */
    private val gson = Gson()
    /**
     * The descriptor that runPending looks up on the movement data characteristic and writes to
     * switch notifications on.
     */
    private val clientConfiguration = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    /**
     * Holds the validation cache as one JSON string under PFIConstants.sensors_cache_key;
     * readCache and saveCache always read or replace it whole.
     */
    private val preferences = application.getSharedPreferences(PFIConstants.shared_preferences_file, Context.MODE_PRIVATE)

    /** Keyed by sensor id, in the order the sensors were listed. */
    private val sensors = LinkedHashMap<String, PFISensor>()
    /**
     * Ids with a validation under way; add returning false stops a second request for the same id,
     * and in single-sensor mode a non-empty set keeps other sensors out.
     */
    private val validating = HashSet<String>()
    /**
     * The latest BluetoothDevice per id, refreshed by every packet; connect does nothing for an id
     * with no entry here.
     */
    private val devices = HashMap<String, BluetoothDevice>()
    /**
     * One entry per started connection; an entry whose services list is still empty means
     * discovery has not finished, and onServicesDiscovered will run the pending work.
     */
    private val gatts = HashMap<String, BluetoothGatt>()
    /**
     * The type to write for each id; it leaves the map only when the sensor confirms the write, so
     * a failed write is sent again on the next connect.
     */
    private val pendingTypes = HashMap<String, SensorType>()
    /**
     * Ids whose connection must stay open after the type write, because they take raw movement
     * notifications.
     */
    private val rawDataSensors = HashSet<String>()
    /**
     * Replaced on each startScan; while it is null, validation results and errors are dropped.
     */
    private var sensorsListener: SensorsListener? = null

    /**
     * A single instance, so stopScan stops the very scan that startScan began.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            onAdvertisement(result)
        }

        override fun onScanFailed(errorCode: Int) {
            sensorsListener?.onSensorsError(JallavikThrowable("Scan failed, code $errorCode"))
        }
    }

    /**
     * Looked up on each call, so it follows Bluetooth being switched on or off; it is null when
     * the service, adapter or scanner is missing.
     */
    private fun scanner() = application.getSystemService(BluetoothManager::class.java)?.adapter?.bluetoothLeScanner

    override fun startScan(listener: SensorsListener) {
        // Stored before the Bluetooth check, so later scan and validation errors reach this
        // listener even when this attempt fails.
        sensorsListener = listener
        // The scanner is null while Bluetooth is off.
        val scanner = scanner()
        if (scanner == null) {
            listener.onSensorsError(JallavikThrowable("Bluetooth is not enabled"))
            return
        }
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        // No filters, so every advertisement reaches onAdvertisement, which does the filtering;
        // low latency favours quick discovery over battery.
        scanner.startScan(null, settings, scanCallback)
    }

    override fun stopScan() {
        // Does nothing when no scanner can be had.
        scanner()?.stopScan(scanCallback)
    }

    /**
     * A copy in listing order, so the caller's list does not change as sensors are added later.
     */
    override fun getSensors(): List<Sensor> = sensors.values.toList()

    /** The sensors of a server list; one the scan has listed already is that same object. */
    fun getSensors(apiSensors: List<ApiSensor>): List<Sensor> = apiSensors.map { apiSensor ->
        sensors[apiSensor.sensorId] ?: newSensor(apiSensor)
    }

    override fun updateSensorName(sensor: Sensor, name: String, callback: SensorNameListener) {
        // Only a PFISensor can be renamed; any other Sensor is refused at once, without a request.
        val pfiSensor = sensor as? PFISensor
        if (pfiSensor == null) {
            callback.onSensorNameError(JallavikThrowable("Unknown sensor"))
            return
        }
        // An empty player id goes to the server when no player is configured.
        val parameters = ApiSensorUpdateParameters(pfiSensor, name, configuration.player?.playerId ?: "")
        apiServices.updateSensorName(parameters).enqueue(object : Callback<ApiSensorUpdateParameters?> {
            override fun onFailure(call: Call<ApiSensorUpdateParameters?>, t: Throwable) {
                callback.onSensorNameError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<ApiSensorUpdateParameters?>, response: Response<ApiSensorUpdateParameters?>) {
                val result = response.body()
                // Both a success status and updated == true are needed; then the local name
                // changes first, then the cache, and only then is the callback told.
                if (response.isSuccessful && result?.updated == true) {
                    pfiSensor.updateName(name)
                    // Every cached entry with this id gets the new name, so a sensor later listed
                    // from the cache keeps it; if no entry is cached, the rewritten cache is
                    // unchanged.
                    saveCache(readCache().onEach { if (it.sensorId == pfiSensor.sensorId) it.apiSensor.givenName = name })
                    callback.onSensorNameUpdated(pfiSensor)
                } else if (result?.isAlreadyInUse == true) {
                    callback.onSensorNameError(JallavikThrowable("The name $name is already in use"))
                } else {
                    // The server's reason is passed on when present, otherwise a fixed message.
                    callback.onSensorNameError(JallavikThrowable(result?.reason ?: "Can't rename sensor"))
                }
            }
        })
    }

    private fun onAdvertisement(result: ScanResult) {
        // Anything not recognised as a Jallavik message is dropped before any parsing.
        if (!BluetoothData.isJallavikMessage(result)) {
            return
        }
        // Only the first manufacturer data entry is read; a result with no scan record or no data
        // is skipped.
        val advData = result.scanRecord?.manufacturerSpecificData?.valueAt(0) ?: return
        // Packets with a header no parser reads, and admin packets too short to read, are skipped.
        val data = BluetoothData.getJallavikMessage(advData, result.rssi) ?: return
        // The address in the form of PFIConstants.OAD_SENSOR_ADDRESS: "0A D0 AD 0A D0 AD".
        val sensorId = result.device.address.uppercase().replace(':', ' ')
        // Updated for every packet, whether the sensor is listed or not, so a later connect uses
        // the most recent device object.
        devices[sensorId] = result.device

        val sensor = sensors[sensorId]
        if (sensor != null) {
            // A listed sensor just receives the new packet; no request is made.
            sensor.bluetoothData = data
        } else if (multiSensorMode || (sensors.isEmpty() && validating.isEmpty())) {
            validate(sensorId, data.version)
        }
    }

    /** A sensor validated less than three days ago is listed from the cache without a request. */
    private fun validate(sensorId: String, firmwareVersion: String?) {
        // add returns false for an id already in the set, so repeated advertisements during one
        // validation send one request.
        if (!validating.add(sensorId)) {
            return
        }
        val cached = readCache().firstOrNull { it.sensorId == sensorId }
        if (cached != null && cached.isCacheValid) {
            // A cache hit lists the sensor at once, and firmwareVersion goes unused.
            listSensor(cached.apiSensor)
            return
        }
        // The firmware version from the packet travels with the validation request.
        val parameters = ApiValidateSensor(sensorId, firmwareVersion, configuration, application)
        apiServices.validateSensor(parameters).enqueue(object : Callback<ApiResultWrapper<ApiValidateSensorResult>?> {
            override fun onFailure(call: Call<ApiResultWrapper<ApiValidateSensorResult>?>, t: Throwable) {
                // Removing the id lets the next advertisement try again.
                validating.remove(sensorId)
                sensorsListener?.onSensorsError(JallavikThrowable(t.message, t))
            }

            override fun onResponse(call: Call<ApiResultWrapper<ApiValidateSensorResult>?>, response: Response<ApiResultWrapper<ApiValidateSensorResult>?>) {
                val apiSensor = response.body()?.result?.sensor
                if (response.isSuccessful && apiSensor != null) {
                    // Any older entry for this id is replaced by one stamped with the current time
                    // in milliseconds.
                    saveCache(readCache().filter { it.sensorId != sensorId } + ApiSensorCache(sensorId, Date().time, apiSensor))
                    listSensor(apiSensor)
                } else {
                    // Removing the id lets a later advertisement retry after an error status or an
                    // empty result.
                    validating.remove(sensorId)
                    sensorsListener?.onSensorsError(JallavikThrowable("Can't validate sensor $sensorId"))
                }
            }
        })
    }

    private fun listSensor(apiSensor: ApiSensor) {
        // A fresh PFISensor replaces anything stored for the id.
        val sensor = newSensor(apiSensor)
        sensors[sensor.sensorId] = sensor
        // Cleared after the sensor is stored, so the next packet for it goes to the sensor rather
        // than into validate.
        validating.remove(sensor.sensorId)
        // The whole list goes out each time, not just the new sensor.
        sensorsListener?.onSensorsUpdated(getSensors())
    }

    private fun newSensor(apiSensor: ApiSensor): PFISensor {
        // A null sensorId leaves the connection with an empty id.
        val sensor = PFISensor(apiSensor, SensorConnection(apiSensor.sensorId ?: ""))
        // Every new sensor starts with the type this manager was built with, before its firmware
        // is checked.
        sensor.updateType(sensorType)
        checkFirmware(sensor)
        return sensor
    }

    private fun checkFirmware(sensor: PFISensor) {
        // Reads both values fresh from FirmwareManager each time, so the results of the latest app
        // validation apply.
        sensor.checkFirmware(firmwareManager.getRecommendedFirmwareVersion()?.version, firmwareManager.getCompatibleFirmwareVersions())
    }

    private fun readCache(): List<ApiSensorCache> {
        val json = preferences.getString(PFIConstants.sensors_cache_key, "") ?: ""
        // Nothing saved yet reads as an empty cache, without any parsing.
        return if (json.isEmpty()) emptyList() else gson.fromJson(json, ApiSensorsCache::class.java).sensors
    }

    private fun saveCache(sensors: List<ApiSensorCache>) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString(PFIConstants.sensors_cache_key, gson.toJson(ApiSensorsCache(sensors))).apply()
    }

    /** Connects to the sensor, or runs what is pending at once when it is connected already. */
    private fun connect(sensorId: String) {
        val gatt = gatts[sensorId]
        if (gatt != null) {
            // With services known the pending work runs now; otherwise discovery is still running
            // and onServicesDiscovered will run it.
            if (gatt.services.isNotEmpty()) runPending(sensorId, gatt)
            return
        }
        // With no device seen by the scan there is nothing to connect to, and the pending type
        // stays queued.
        val device = devices[sensorId] ?: return
        // autoConnect false asks for a direct connection now; storing the gatt right away lets
        // later calls see that a connection was started.
        gatts[sensorId] = device.connectGatt(application, false, GattCallback(sensorId))
    }

    private fun disconnect(sensorId: String) {
        // Removed before disconnecting, so the STATE_DISCONNECTED callback no longer finds this
        // gatt in the map and does not close it a second time.
        gatts.remove(sensorId)?.apply {
            disconnect()
            close()
        }
    }

    private fun runPending(sensorId: String, gatt: BluetoothGatt) {
        // Without the movement service nothing is written, and the pending type stays queued.
        val movement = gatt.getService(SensorServices.movement) ?: return
        pendingTypes[sensorId]?.let { type ->
            val configuration = movement.getCharacteristic(SensorCharacteristics.movementConfiguration)
            // The type's config id is written as one byte, for example Ball as 4.
            configuration.value = byteArrayOf(type.config.toByte())
            gatt.writeCharacteristic(configuration)
        }
        // Notifications are set up only for ids that asked for raw data.
        if (sensorId in rawDataSensors) {
            val data = movement.getCharacteristic(SensorCharacteristics.movementData)
            gatt.setCharacteristicNotification(data, true)
            // The sensor itself sends only once its client configuration descriptor says so.
            data.getDescriptor(clientConfiguration)?.let {
                it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                gatt.writeDescriptor(it)
            }
        }
    }

    /**
     * One per sensor, created in newSensor; the PFISensor calls it to reach the BLE side, and
     * every call keys the maps with the id captured here.
     */
    private inner class SensorConnection(private val sensorId: String) : PFISensor.PFISensorListener {
        /** Reports the version the sensor now runs and checks it against the app's firmware. */
        override fun sendNewFirmwareVersion(firmwareVersion: String) {
            // The listed sensor is checked again first; the report to the server follows, and its
            // failures are only logged, never passed to the app.
            sensors[sensorId]?.let { checkFirmware(it) }
            val parameters = ApiUpdateSensorFirmwareParameters(sensorId, firmwareVersion, configuration, application)
            apiServices.sendSensorUpdate(parameters).enqueue(object : Callback<Void?> {
                override fun onFailure(call: Call<Void?>, t: Throwable) {
                    Logger.e("Can't report firmware $firmwareVersion of $sensorId", t)
                }

                override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                    if (!response.isSuccessful) Logger.e("Can't report firmware $firmwareVersion of $sensorId")
                }
            })
        }

        override fun updateType(type: SensorType) {
            // The type is queued before connecting, so runPending finds it whether the connection
            // is new or already open.
            pendingTypes[sensorId] = type
            connect(sensorId)
        }

        override fun onSubscribeToRawData() {
            // Marked before connecting, so runPending enables notifications and the confirmed type
            // write does not close the link.
            rawDataSensors.add(sensorId)
            connect(sensorId)
        }

        override fun onUnSubscribeRawData() {
            // The link closes even while a type is pending; that type stays queued for the next
            // connect.
            rawDataSensors.remove(sensorId)
            disconnect(sensorId)
        }
    }

    private inner class GattCallback(private val sensorId: String) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services are discovered on every connect, since runPending needs the movement
                // service.
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatts[sensorId] == gatt) {
                gatts.remove(sensorId)
                gatt.close()
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // Pending work waits for this point, because runPending needs the discovered services.
            runPending(sensorId, gatt)
        }

        /** The sensor confirms the new type; the connection stays only for raw data. */
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // Writes to other characteristics and failed writes are ignored, so the type stays
            // pending.
            if (characteristic.uuid != SensorCharacteristics.movementConfiguration || status != BluetoothGatt.GATT_SUCCESS) {
                return
            }
            // Removing the type marks it as done; a confirmation with nothing pending is ignored.
            val type = pendingTypes.remove(sensorId) ?: return
            // Posted to the main thread, where the SDK's sensor listeners run.
            sensors[sensorId]?.let { PFIExecutors.onMainThread { it.onSensorTypeChanged(type) } }
            // Without raw data the link was needed only for the write, so it is closed.
            if (sensorId !in rawDataSensors) {
                disconnect(sensorId)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // A message completes with its second packet; the first gives null.
            val data = BluetoothDataRaw.getInstance(characteristic) ?: return
            // Each completed message replaces the previous one on the listed sensor.
            sensors[sensorId]?.bluetoothDataRaw = data
        }
    }
}
