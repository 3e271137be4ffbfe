/*
 * Holds one event decoded from a flags frame. At construction it copies speed, length, air time
 * and height from the frame, stamps the GameTime, and derives level attributes from those values.
 * Later calls change claim state, air time, height, rotation and flip. Of these, only the
 * single-argument updateInair recomputes attributes.
 */
package io.jallavik.sdk.device

import android.location.Location
import io.jallavik.sdk.SensorEvent
import io.jallavik.sdk.SensorEventAttributes
import io.jallavik.sdk.SensorEventAttributes.*
import io.jallavik.sdk.SensorEventType
import io.jallavik.sdk.bluetooth.BluetoothDataFlags
import io.jallavik.sdk.common.GameTime
import io.jallavik.sdk.device.events.PFIBallEvents
import java.util.Date

internal class PFISensorEvent(
    type: SensorEventType,
    override var sensorId: String,
    private val data: BluetoothDataFlags
) : SensorEvent {

    override val eventType: SensorEventType
    override val timestamp: Date
    override val speedKmh: Double?
    override val lengthMeters: Double?
    override var airTimeMilliseconds: Double = 0.0
        private set
    override var heightBallEvent: Int? = null
        private set
    override var rotation: Int = 0
        private set
    override var flip: Int = 0
        private set

    private val bluetoothDataFlags: BluetoothDataFlags
    private val eventAttributes = mutableSetOf<SensorEventAttributes>()
    private var claimed: Boolean = false
    private var claimedBy: String = ""
    private var location: Location? = null

    init {
        eventType = type
        timestamp = GameTime.now()
        speedKmh = data.speed
        lengthMeters = data.length
        // A frame without a trigger time counts as zero air time, which yields no airtime
        // attribute.
        airTimeMilliseconds = data.millisecondsSinceTriggerEvent ?: 0.0
        heightBallEvent = data.heightCm

        bluetoothDataFlags = data

        claimedBy = ""

        // Runs once the values above are set, so the levels come from this frame.
        deriveAttributes()
    }

    override val isButtonEvent: Boolean get() = eventType.buttonEvent

    /**
     * The key combines the event type, PFIBallEvents.RESET_VALUE and the frame identifier, so two
     * events of one type from frames with the same identifier share a key.
     */
    override val key: String get() =
        "${eventType}_${PFIBallEvents.RESET_VALUE}_${bluetoothDataFlags.identifier}"

    override val attributes: List<SensorEventAttributes> get() = eventAttributes.toList()

    override val identifier: Int get() = data.identifier

    fun update(claimed: Boolean, by: String, at: Location?) {
        this.claimed = claimed
        this.claimedBy = by
        this.location = at
    }

    fun updateAirtime(airtime: Double) {
        this.airTimeMilliseconds = airtime
    }

    fun updateHeight(height: Int?) {
        this.heightBallEvent = height
    }

    /**
     * Tracks the peak height. A larger reading raises the stored height, and a reading not above
     * it marks the top as reached and re-derives attributes. Example: with 320 stored, a reading
     * of 300 adds HeightToppointReached and HeightLevel2, while 350 just stores 350. With no
     * height yet, the reading is only stored.
     */
    fun updateInair(barodelta: Int) {
        heightBallEvent?.let {
            if (barodelta > it) heightBallEvent = barodelta
            else {
                eventAttributes.add(HeightToppointReached)
                deriveAttributes()
            }
        } ?: run {
            heightBallEvent = barodelta
        }
    }

    /**
     * Overwrites without re-deriving attributes; a missing rotation or flip becomes 0.
     */
    fun updateInair(heightBallEvent: Int?, rotation: Int?, flip: Int?) {
        this.heightBallEvent = heightBallEvent
        this.rotation = rotation ?: 0
        this.flip = flip ?: 0
    }

    /**
     * Each group takes the first threshold exceeded, all strict. Air time 2500 gives
     * AirtimeLevel3, speed 55 gives SpeedLevel2 plus HardThrow, and height exactly 150 gives
     * nothing. The set only grows, so a re-run can add a higher level beside an earlier one.
     */
    private fun deriveAttributes() {
        when {
            airTimeMilliseconds > 3000 -> eventAttributes.add(AirtimeLevel4)
            airTimeMilliseconds > 2000 -> eventAttributes.add(AirtimeLevel3)
            airTimeMilliseconds > 1000 -> eventAttributes.add(AirtimeLevel2)
            airTimeMilliseconds > 0 -> eventAttributes.add(AirtimeLevel1)
        }

        speedKmh?.let {
            when {
                it > 70 -> this.eventAttributes.add(SpeedLevel4)
                it > 60 -> this.eventAttributes.add(SpeedLevel3)
                it > 45 -> this.eventAttributes.add(SpeedLevel2)
                it > 30 -> this.eventAttributes.add(SpeedLevel1)
            }
        }

        heightBallEvent?.let {
            when  {
                it > 700 -> eventAttributes.add(HeightLevel4)
                it > 500 -> eventAttributes.add(HeightLevel3)
                it > 300 -> eventAttributes.add(HeightLevel2)
                it > 150 -> eventAttributes.add(HeightLevel1)
            }
        }

        speedKmh?.let {
            if (it > 50) eventAttributes.add(HardThrow)
        }
    }

    override fun toString(): String {
        return "PFISensorEvent: eventType = $eventType, identifier = $identifier, isClaimed = $claimed, " +
                "claimedByPlayerId: $claimedBy"
    }

    /**
     * Equality and hashCode use sensorId alone, so any two events from one sensor are equal and
     * collapse to one entry in a set or map key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (javaClass != other?.javaClass)
            return false

        other as PFISensorEvent

        if (sensorId != other.sensorId)
            return false

        return true
    }

    override fun hashCode(): Int {
        return sensorId.hashCode()
    }
}
