/*
 * Tags the origin of each SensorEvent; Sensor is the only source defined.
 */
package io.jallavik.sdk

/** Where a dispatched SensorEvent came from. */
enum class EventSource {
    Sensor
}
