/*
 * Names each sensor kind with its numeric config id; runPending writes that id to the sensor as a
 * single byte.
 */
package io.jallavik.sdk.device

/**
 * The kinds of sensor. config is the configuration id a sensor reports in its admin packets and
 * accepts on its movement configuration characteristic.
 */
enum class SensorType(val config: Int) {
    Unknown(0),
    D3view(3),
    Ball(4),
    Target(5),
    Trampoline(6),
    Football(7),
    BasisBall(8),
    Puck(9)
}
