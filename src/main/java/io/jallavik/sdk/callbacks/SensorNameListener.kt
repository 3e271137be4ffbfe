/*
 * updateSensorName sends the renamed sensor here, or the error, a taken name included.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.device.Sensor
import io.jallavik.sdk.errors.JallavikThrowable

interface SensorNameListener {
    fun onSensorNameUpdated(sensor: Sensor)
    fun onSensorNameError(error: JallavikThrowable)
}
