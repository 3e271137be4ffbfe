/*
 * Turns decoded ball sensor packets into sensor events, emitting each thrown, caught, bounce, miss
 * and button event at most once per key by recording it in a shared map. Each call first stores
 * the weakly held delayed-event listener and checks the packet identifier; if the identifier
 * drops, the recorded events are forgotten. The in-air event behaves differently from the rest:
 * once recorded, it is updated in place and returned again on every in-air packet. Subclasses call
 * this first and then add their own events to the same map.
 */
package io.jallavik.sdk.device.events

import io.jallavik.sdk.SensorEvent
import io.jallavik.sdk.SensorEventType
import io.jallavik.sdk.bluetooth.BluetoothDataFlags
import io.jallavik.sdk.bluetooth.SensorFlags
import io.jallavik.sdk.common.Logger
import io.jallavik.sdk.device.PFISensorEvent
import java.lang.ref.WeakReference

open class PFIBallEvents: PFIEventProducer {

    /**
     * Identifier of the last non-empty packet; subclasses read it before calling the base to spot
     * resets.
     */
    protected var processedActionIdentifier: Int = 0

    /**
     * Recorded events by key; a key found here is not emitted again, except for the in-air event.
     */
    internal var processedBallEvents = hashMapOf<String, PFISensorEvent>()

    /**
     * Held weakly, so the listener can be collected, after which get() returns null and delayed
     * events are dropped.
     */
    protected var delayedEvent: WeakReference<PFISensorDelayedEvent>? = null

    override fun produceEvents(bluetoothData: BluetoothDataFlags, sensorId: String, delayedEvent: PFISensorDelayedEvent): List<SensorEvent> {
        // Empty packets return before the listener and identifier are touched, so they never count
        // as a reset.
        if (bluetoothData.sensorFlags.isEmpty()) {
            return emptyList()
        }

        // Clears only the old reference object, not the listener it pointed to.
        this.delayedEvent?.clear()
        this.delayedEvent = WeakReference(delayedEvent)

        val identifier = bluetoothData.identifier
        // Example: after identifier 200, a packet with 3 clears the map so old keys can be emitted
        // again; an equal identifier does not reset.
        if (identifier < processedActionIdentifier) {
            // Shared by every instance of this class and its subclasses, so a reset on any sensor
            // raises it.
            RESET_VALUE++
            processedBallEvents.clear()
        }
        processedActionIdentifier = identifier

        val events = mutableListOf<SensorEvent>()
        // Thrown is emitted once; in-air is emitted on every in-air packet, as a new event or the
        // recorded one.
        if (bluetoothData.sensorFlags.contains(SensorFlags.actionInAir)) {
            Logger.v("Got inair flag!")
            val thrownEvent = PFISensorEvent(SensorEventType.Thrown, sensorId, bluetoothData)
            if (!processedBallEvents.containsKey(thrownEvent.key)) {
                processedBallEvents[thrownEvent.key] = thrownEvent
                events.add(thrownEvent)
            } else {
                Logger.v("Already processed event ${thrownEvent.key}")
            }
            val inairEvent = PFISensorEvent(SensorEventType.Inair, sensorId, bluetoothData)
            val processedEvent = processedBallEvents[inairEvent.key]
            // The recorded event gets fresh height, rotation and flip but keeps the airtime it was
            // created with.
            if (processedEvent != null) {
                Logger.v("Updating existing inair event ${inairEvent.key}")
                bluetoothData.heightCm?.let {
                    processedEvent.updateInair(it)
                }
                processedEvent.updateInair(
                    bluetoothData.heightCm,
                    bluetoothData.rotationDegrees,
                    bluetoothData.flipDegrees
                )
                events.add(processedEvent)
            } else {
                Logger.v("Creating NEW inair event ${inairEvent.key}")
                // Airtime is set only when the event is created; a missing value becomes 0.0.
                inairEvent.updateAirtime(bluetoothData.millisecondsSinceTriggerEvent ?: 0.0)
                inairEvent.updateInair(
                    bluetoothData.heightCm,
                    bluetoothData.rotationDegrees,
                    bluetoothData.flipDegrees
                )
                processedBallEvents[inairEvent.key] = inairEvent
                events.add(inairEvent)
            }
        }

        if (bluetoothData.sensorFlags.contains(SensorFlags.actionCatch)) {
            val catchEvent = PFISensorEvent(SensorEventType.Caught, sensorId, bluetoothData)
            // Height is set before the duplicate check, but a duplicate is discarded, so the
            // update has no visible effect.
            catchEvent.updateHeight(bluetoothData.heightCm)
            if (!processedBallEvents.containsKey(catchEvent.key)) {
                processedBallEvents[catchEvent.key] = catchEvent
                catchEvent.updateAirtime(bluetoothData.millisecondsSinceTriggerEvent ?: 0.0)
                events.add(catchEvent)
            } else {
                Logger.v("Already processed event ${catchEvent.key}")
            }
        }
        if (bluetoothData.sensorFlags.contains(SensorFlags.actionBounce)) {
            val bounce = PFISensorEvent(SensorEventType.Bounce, sensorId, bluetoothData)
            bounce.updateHeight(bluetoothData.heightCm)
            if (!processedBallEvents.containsKey(bounce.key)) {
                processedBallEvents[bounce.key] = bounce
                bounce.updateAirtime(bluetoothData.millisecondsSinceTriggerEvent ?: 0.0)
                events.add(bounce)
            } else {
                Logger.v("Already processed event ${bounce.key}")
            }
        }
        if (bluetoothData.sensorFlags.contains(SensorFlags.actionMiss)) {
            val missEvent = PFISensorEvent(SensorEventType.Miss, sensorId, bluetoothData)
            missEvent.updateHeight(bluetoothData.heightCm)
            if (!processedBallEvents.containsKey(missEvent.key)) {
                processedBallEvents[missEvent.key] = missEvent
                missEvent.updateAirtime(bluetoothData.millisecondsSinceTriggerEvent ?: 0.0)
                events.add(missEvent)
            } else {
                Logger.v("Already processed event ${missEvent.key}")
            }
        }
        // Button events carry no height or airtime.
        if (bluetoothData.sensorFlags.contains(SensorFlags.buttonPressedTop)) {
            val buttonSignal = PFISensorEvent(SensorEventType.ButtonTop, sensorId, bluetoothData)
            if (!processedBallEvents.containsKey(buttonSignal.key)) {
                processedBallEvents[buttonSignal.key] = buttonSignal
                events.add(buttonSignal)
            } else {
                Logger.v("Already processed event ${buttonSignal.key}")
            }
        }
        if (bluetoothData.sensorFlags.contains(SensorFlags.buttonPressedTop5Secs)) {
            val buttonSignal = PFISensorEvent(SensorEventType.ButtonTop5Sec, sensorId, bluetoothData)
            if (!processedBallEvents.containsKey(buttonSignal.key)) {
                processedBallEvents[buttonSignal.key] = buttonSignal
                events.add(buttonSignal)
            } else {
                Logger.v("Already processed event ${buttonSignal.key}")
            }
        }

        return events
    }

    @Suppress("ConstPropertyName")
    companion object {
        var RESET_VALUE = 0
    }
}
