/*
 * Maps a flags packet and a sensor id to events at once, and may report later events through the
 * PFISensorDelayedEvent it is given.
 */
package io.jallavik.sdk.device.events

import io.jallavik.sdk.SensorEvent
import io.jallavik.sdk.bluetooth.BluetoothDataFlags

/** Turns one flags packet of a sensor into the events it stands for. */
interface PFIEventProducer {
    fun produceEvents(bluetoothData: BluetoothDataFlags, sensorId: String, delayedEvent: PFISensorDelayedEvent): List<SensorEvent>
}
