/*
 * Builds trampoline events on top of the ball events: Jump and RotationStarts from in-air packets,
 * RotationEnds once the rotation stops changing, and LandFeet when in-air packets stop. Each
 * in-air packet restarts a 600 ms main-looper timer. If no further in-air packet comes, the
 * runnable turns the last stored packet into LandFeet and hands it to the weakly held listener.
 * The last packet, sensor id, rotation and repeat counter are shared between produceEvents and
 * that runnable, and an identifier reset clears them.
 */
package io.jallavik.sdk.device.events

import android.os.Handler
import android.os.Looper
import io.jallavik.sdk.SensorEvent
import io.jallavik.sdk.SensorEventType
import io.jallavik.sdk.bluetooth.BluetoothDataFlags
import io.jallavik.sdk.bluetooth.BluetoothDataFlagsTrampoline
import io.jallavik.sdk.common.Logger
import io.jallavik.sdk.device.PFISensorEvent

class PFITrampolineEvents: PFIBallEvents() {

    /**
     * Posted runnables run on the main thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private var lastBluetoothData: BluetoothDataFlagsTrampoline? = null

    private var lastSensorId: String? = null

    /**
     * -1 means no rotation is recorded yet; resets and the landing runnable set it back to this.
     */
    private var lastRotationValue: Int = -1

    /**
     * Number of consecutive packets whose rotation equals the one before.
     */
    private var sameRotationCounter: Int = 0

    override fun produceEvents(bluetoothData: BluetoothDataFlags, sensorId: String, delayedEvent: PFISensorDelayedEvent): List<SensorEvent> {
        // The base call records this packet's identifier, so the one before it is read first.
        val previousIdentifier = processedActionIdentifier
        val events = super.produceEvents(bluetoothData, sensorId, delayedEvent)
        val mutable = mutableListOf<SensorEvent>()
        mutable.addAll(events)

        // Other packet types get only the base events, with no jump or landing tracking.
        if (bluetoothData !is BluetoothDataFlagsTrampoline) {
            return mutable
        }

        if (bluetoothData.sensorFlags.isEmpty()) {
            return mutable
        }

        val identifier = bluetoothData.identifier
        // The base call has already cleared the recorded events and raised the reset counter.
        if (identifier < previousIdentifier) {
            Logger.v("Resetting identifier")
            // Cancels any pending landing and drops the stored packet, so nothing from before the
            // reset is delivered.
            handler.removeCallbacks(landFeetRunnable)
            lastBluetoothData = null
            lastRotationValue = -1
            sameRotationCounter = 0
        }
        processedActionIdentifier = identifier

        val eventTypes = events.map { it.eventType }
        var startDelay = false
        val rotationDegrees = bluetoothData.rotationDegrees

        // The base re-emits the in-air event on every in-air packet, so each such packet restarts
        // the landing timer.
        if (eventTypes.contains(SensorEventType.Inair) ||
            eventTypes.contains(SensorEventType.InairRotates)) {
            startDelay = true

            // Jump is added once per key; later packets update the recorded one without returning
            // it again.
            val jumpEvent = PFISensorEvent(SensorEventType.Jump, sensorId, bluetoothData)
            val processedEvent = processedBallEvents[jumpEvent.key]
            if (processedEvent != null) {
                Logger.v("Updating existing jump event ${jumpEvent.key}")
                processedEvent.updateInair(
                    bluetoothData.heightCm,
                    rotationDegrees,
                    bluetoothData.flipDegrees
                )
            } else {
                Logger.v("Creating NEW jump event ${jumpEvent.key}")
                jumpEvent.updateInair(
                    bluetoothData.heightCm,
                    rotationDegrees,
                    bluetoothData.flipDegrees
                )
                processedBallEvents[jumpEvent.key] = jumpEvent
                mutable.add(jumpEvent)
            }
        }

        // Searches the combined list, so a base in-air event with rotation above zero triggers
        // this.
        val rotationStartsEvent = mutable.find { it.eventType == SensorEventType.Inair && it.rotation > 0 }
        if (rotationStartsEvent != null) {
            val rotationStart = PFISensorEvent(SensorEventType.RotationStarts, sensorId, bluetoothData)
            val processedEvent = processedBallEvents[rotationStart.key]
            if (processedEvent != null) {
                Logger.v("Updating existing rotation start event ${rotationStart.key}")
                processedEvent.updateInair(
                    bluetoothData.heightCm,
                    rotationDegrees,
                    bluetoothData.flipDegrees
                )
            } else {
                Logger.v("Creating NEW rotation start event ${rotationStart.key}")
                rotationStart.updateInair(
                    bluetoothData.heightCm,
                    rotationDegrees,
                    bluetoothData.flipDegrees
                )
                processedBallEvents[rotationStart.key] = rotationStart
                mutable.add(rotationStart)
            }
        }

        // Example: rotation 90 and then six more packets at 90 raise the counter to 6. On the
        // sixth, 6 > 5 emits RotationEnds, and each further 90 emits it again.
        if (lastRotationValue == rotationDegrees) {
            sameRotationCounter++
            Logger.v("produceEvents: same rotation/counter [$lastRotationValue/$sameRotationCounter]")
            if (sameRotationCounter > 5) {
                // Not stored in the map, so it is never filtered as a duplicate.
                val rotationEnd = PFISensorEvent(SensorEventType.RotationEnds, sensorId, bluetoothData)
                rotationEnd.updateInair(
                    bluetoothData.heightCm,
                    rotationDegrees,
                    bluetoothData.flipDegrees
                )
                val rotationEvents = processedBallEvents.filter {
                    it.value.eventType == SensorEventType.RotationStarts
                }
                // Only emitted if a RotationStarts is still recorded since the last reset; the
                // landing runnable does not clear the map.
                if (rotationEvents.isNotEmpty()) {
                    mutable.add(rotationEnd)
                }
            }
        } else {
            sameRotationCounter = 0
        }

        // remember the latest values for the delayed land feet event
        lastRotationValue = rotationDegrees
        lastSensorId = sensorId
        lastBluetoothData = bluetoothData

        if (startDelay) {
            Logger.v("Starting land delay.")
            // Removing before posting keeps one pending landing, firing 600 ms after the last
            // in-air packet.
            handler.removeCallbacks(landFeetRunnable)
            handler.postDelayed(landFeetRunnable, 600L)
        }

        return mutable
    }

    /**
     * Produces nothing if no packet or sensor id is stored, for example right after a reset.
     */
    private val landFeetRunnable = Runnable {
        Logger.v("Adding land feet event lastBluetoothData = [$lastBluetoothData], lastSensorId = [$lastSensorId], delayedEvent = [$delayedEvent]")
        val landEvent = lastBluetoothData?.let { bluetoothData ->
            lastSensorId?.let { sensorId ->
                val event = PFISensorEvent(SensorEventType.LandFeet, sensorId, bluetoothData)
                // Uses the highest rotation among recorded events, not the last packet's;
                // rotations 180, 360 and 90 give 360, and none above zero gives 0.
                val lastRotation = processedBallEvents.map { it.value }
                    .filter { it.rotation > 0 }
                    .sortedByDescending { it.rotation }
                    .firstOrNull()?.rotation ?: 0
                // Lets the next jump start counting repeated rotations afresh.
                lastRotationValue = -1
                sameRotationCounter = 0

                event.updateInair(
                    bluetoothData.heightCm,
                    lastRotation,
                    bluetoothData.flipDegrees
                )
                Logger.v("Updating land feed event values from last ble data, landEvent = [$event]")
                event
            }
        }
        // Dropped if the listener has been collected or was never set.
        landEvent?.let { delayedEvent?.get()?.onDelayedEvent(it) }
    }
}
