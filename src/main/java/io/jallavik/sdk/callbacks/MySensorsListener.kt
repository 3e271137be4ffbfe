/*
 * getMySensors sends the player's sensors here, reusing objects the scan already holds, or sends
 * the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.device.Sensor
import io.jallavik.sdk.errors.JallavikThrowable

interface MySensorsListener {
    fun onMySensorsFound(sensors: List<Sensor>)
    fun onMySensorsError(error: JallavikThrowable)
}
