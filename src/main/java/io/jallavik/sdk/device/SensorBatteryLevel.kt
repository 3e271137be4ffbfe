/*
 * Lists the battery grades a sensor can have, Unknown included.
 */
package io.jallavik.sdk.device

enum class SensorBatteryLevel {
    Great, Fair, Low, Unknown
}
