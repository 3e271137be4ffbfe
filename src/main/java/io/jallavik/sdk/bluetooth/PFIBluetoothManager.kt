/*
 * Defines the SDK's Bluetooth face: starting and stopping a scan that reports to a
 * SensorsListener, the sensors found so far, and renaming a sensor with the outcome sent to a
 * SensorNameListener.
 */
package io.jallavik.sdk.bluetooth

import io.jallavik.sdk.callbacks.SensorNameListener
import io.jallavik.sdk.callbacks.SensorsListener
import io.jallavik.sdk.device.Sensor

/**
 * Scans for the sensors, validates them with the server and keeps the list of sensors found.
 */
interface PFIBluetoothManager {

    /** Starts scanning; the listener hears of every sensor that is validated and listed. */
    fun startScan(listener: SensorsListener)

    fun stopScan()

    fun getSensors(): List<Sensor>

    /** Gives the sensor a new name on the server; a name another sensor has is refused. */
    fun updateSensorName(sensor: Sensor, name: String, callback: SensorNameListener)
}
