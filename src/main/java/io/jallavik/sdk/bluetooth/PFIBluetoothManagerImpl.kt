package io.jallavik.sdk.bluetooth

import android.app.Application
import io.jallavik.sdk.callbacks.SensorNameListener
import io.jallavik.sdk.callbacks.SensorsListener
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.device.PFISensor
import io.jallavik.sdk.device.Sensor
import io.jallavik.sdk.device.SensorType
import io.jallavik.sdk.managers.FirmwareManager
import io.jallavik.sdk.models.ApiSensor
import io.jallavik.sdk.network.ApiServices

internal class PFIBluetoothManagerImpl(
    private val application: Application,
    private val firmwareManager: FirmwareManager,
    private val apiServices: ApiServices,
    private val sensorType: SensorType,
    private val configuration: PFIConfiguration,
    private val multiSensorMode: Boolean
) : PFIBluetoothManager {

    private val sensors = LinkedHashMap<String, PFISensor>()

    override fun startScan(listener: SensorsListener) {
        throw UnsupportedOperationException("in progress")
    }

    override fun stopScan() {
        throw UnsupportedOperationException("in progress")
    }

    override fun getSensors(): List<Sensor> = sensors.values.toList()

    override fun updateSensorName(sensor: Sensor, name: String, callback: SensorNameListener) {
        throw UnsupportedOperationException("in progress")
    }

    fun getSensors(apiSensors: List<ApiSensor>): List<Sensor> =
        apiSensors.map { sensors[it.sensorId] ?: PFISensor(it, null) }
}
