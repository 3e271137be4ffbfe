/*
 * Adds kick and touch detection to the ball events, using the same once-per-key rule and the same
 * recorded-event map. The base events come first, so identifier resets and the listener update
 * have already happened. Kick and touch events, when present, follow them in the returned list.
 */
package io.jallavik.sdk.device.events

import io.jallavik.sdk.SensorEvent
import io.jallavik.sdk.SensorEventType
import io.jallavik.sdk.bluetooth.BluetoothDataFlags
import io.jallavik.sdk.bluetooth.SensorFlags
import io.jallavik.sdk.common.Logger
import io.jallavik.sdk.device.PFISensorEvent

class PFIFootballEvents: PFIBallEvents() {
    override fun produceEvents(bluetoothData: BluetoothDataFlags, sensorId: String, delayedEvent: PFISensorDelayedEvent): List<SensorEvent> {
        // For an empty packet the base returns an empty list, and neither flag below can match, so
        // the result stays empty.
        val events = super.produceEvents(bluetoothData, sensorId, delayedEvent)
        val mutable = mutableListOf<SensorEvent>()
        mutable.addAll(events)

        if (bluetoothData.sensorFlags.contains(SensorFlags.actionKick)) {
            val kickEvent = PFISensorEvent(SensorEventType.Kick, sensorId, bluetoothData)
            kickEvent.updateHeight(bluetoothData.heightCm)
            // Shares the base map, so a base reset also clears recorded kicks and touches.
            if (!processedBallEvents.containsKey(kickEvent.key)) {
                processedBallEvents[kickEvent.key] = kickEvent
                kickEvent.updateAirtime(bluetoothData.millisecondsSinceTriggerEvent ?: 0.0)
                mutable.add(kickEvent)
            } else {
                Logger.v("Already processed event ${kickEvent.key}")
            }
        }
        if (bluetoothData.sensorFlags.contains(SensorFlags.actionTouch)) {
            val touchEvent = PFISensorEvent(SensorEventType.Touch, sensorId, bluetoothData)
            touchEvent.updateHeight(bluetoothData.heightCm)
            if (!processedBallEvents.containsKey(touchEvent.key)) {
                processedBallEvents[touchEvent.key] = touchEvent
                touchEvent.updateAirtime(bluetoothData.millisecondsSinceTriggerEvent ?: 0.0)
                mutable.add(touchEvent)
            } else {
                Logger.v("Already processed event ${touchEvent.key}")
            }
        }

        return mutable
    }
}
