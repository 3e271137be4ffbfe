/*
 * Receives each SensorEvent that a subscribed sensor produces.
 */
package io.jallavik.sdk.device

import io.jallavik.sdk.SensorEvent

/** Receives a sensor's events on the main thread. */
interface SensorEventsSubscriber {
    fun onSensorEvent(sensorEvent: SensorEvent)
}
