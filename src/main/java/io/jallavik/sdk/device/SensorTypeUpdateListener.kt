/*
 * Receives the sensor whose new type has taken effect.
 */
package io.jallavik.sdk.device

/** Told once the sensor has confirmed the type set by Sensor.setNewType. */
interface SensorTypeUpdateListener {
    fun onSensorTypeUpdated(sensor: Sensor)
}
