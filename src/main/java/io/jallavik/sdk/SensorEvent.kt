package io.jallavik.sdk

import java.util.Date

/**
 * SensorEvent contains all infos of incoming SensorEvents
 */
interface SensorEvent {
    /**The eventtype for this event. */
    fun getEventType(): SensorEventType

    /** Only for “IN-AIR” events additional attributes are delivered */
    fun getAttributes(): List<SensorEventAttributes>

    /** The time when the Event happened */
    fun getTimestamp(): Date

    /** The macAddress of the Sensor which received the SensorEvent */
    fun getSensorId(): String

    /** True if SensorEvent is a button event (eg. ButtonTop, MagnetRight), false otherwise */
    val isButtonEvent: Boolean

    /** The key of this event */
    val key: String

    /** Some event types have an countable identifier (like throw ID,
     * increased after throw, if balling is new) Set to -1 if invalid */
    fun getIdentifier(): Int

    /** Speed in km/h, if available */
    val speedKmh: Double?

    /** Length in meters, if available */
    val lengthMeters: Double?

    /** Time of airTime in milliseconds */
    fun getAirTimeMilliseconds(): Double

    /** level of heightBall (maybe missing) of Toppoint reached */
    val heightBallEvent: Int?

    /** Rotation attribute for rotation dance. Default value 0 */
    fun getRotation(): Int

    /** Flip attribute for rotation dance. Default value 0 */
    fun getFlip(): Int
}
