package io.jallavik.sdk

import java.util.Date

/**
 * SensorEvent contains all infos of incoming SensorEvents
 */
interface SensorEvent {
    /**The eventtype for this event. */
    val eventType: SensorEventType

    /** Only for “IN-AIR” events additional attributes are delivered */
    val attributes: List<SensorEventAttributes>

    /** The time when the Event happened */
    val timestamp: Date

    /** The macAddress of the Sensor which received the SensorEvent */
    val sensorId: String

    /** True if SensorEvent is a button event (eg. ButtonTop, MagnetRight), false otherwise */
    val isButtonEvent: Boolean

    /** The key of this event */
    val key: String

    /** Some event types have an countable identifier (like throw ID,
     * increased after throw, if balling is new) Set to -1 if invalid */
    val identifier: Int

    /** Speed in km/h, if available */
    val speedKmh: Double?

    /** Length in meters, if available */
    val lengthMeters: Double?

    /** Time of airTime in milliseconds */
    val airTimeMilliseconds: Double

    /** level of heightBall (maybe missing) of Toppoint reached */
    val heightBallEvent: Int?

    /** Rotation attribute for rotation dance. Default value 0 */
    val rotation: Int

    /** Flip attribute for rotation dance. Default value 0 */
    val flip: Int
}
