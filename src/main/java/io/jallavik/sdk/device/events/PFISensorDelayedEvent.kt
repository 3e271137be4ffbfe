/*
 * Lets a PFIEventProducer deliver an event after produceEvents has returned.
 */
package io.jallavik.sdk.device.events

import io.jallavik.sdk.SensorEvent

/** Receives an event that a producer emits later than the packet that caused it. */
interface PFISensorDelayedEvent {
    fun onDelayedEvent(event: SensorEvent)
}
