/*
 * Looks up the event producer registered for a sensor type and passes it the Bluetooth flags,
 * sensor id and delayed-event object, returning whatever events that producer builds.
 */
package io.jallavik.sdk.device.events

import io.jallavik.sdk.SensorEvent
import io.jallavik.sdk.bluetooth.BluetoothDataFlags
import io.jallavik.sdk.device.SensorType

internal class SensorEventFactory {

    private val producers = hashMapOf<SensorType, PFIEventProducer>(
        SensorType.Ball to PFIBallEvents(),
        SensorType.Football to PFIFootballEvents(),
        SensorType.Trampoline to PFITrampolineEvents()
    )

    fun getEvents(sensorType: SensorType,
                  bluetoothData: BluetoothDataFlags,
                  sensorId: String,
                  delayedEvent: PFISensorDelayedEvent): List<SensorEvent> {

        // A sensor type with no producer in the map gets an empty list, not an error.
        return producers[sensorType]?.produceEvents(bluetoothData, sensorId, delayedEvent) ?: emptyList()

    }
}
