/*
 * Serves as startScan's listener: it hears every new sensor list and every scan, Bluetooth or
 * validation error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.device.Sensor
import io.jallavik.sdk.errors.JallavikThrowable

interface SensorsListener {
    /** The listed sensors, each time a new one has been validated or one has changed. */
    fun onSensorsUpdated(sensors: List<Sensor>)
    fun onSensorsError(error: JallavikThrowable)
}
