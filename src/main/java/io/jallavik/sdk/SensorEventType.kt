/*
 * Lists the kinds of sensor events, each carrying a flag, read from Java as isButtonEvent, that
 * marks button and magnet events.
 */
package io.jallavik.sdk

/** SensorEventType defines the various SensorEventTypes (Thrown, InAir, Inair_Rotates, Caught)
 */
enum class SensorEventType(@get:JvmName("isButtonEvent") val buttonEvent: Boolean = false) {
    /**
     * Entries given no argument take the default false; only entries passing true count as button
     * events.
     */
    Thrown
    , Inair
    , InairRotates
    , Caught
    , InairSummary
    , Bounce
    , Miss
    , Tag
    , ButtonTop(true)
    , ButtonTop5Sec(true)
    , ButtonSide(true)
    , MagnLeftLow(true)
    , MagnLeftHigh(true)
    , MagnRightLow(true)
    , MagnRightHigh(true)
    , ButtonTopRelease(true)
    , ButtonSideRelease(true)
    , MagnLeftLowRelease(true)
    , MagnLeftHighRelease(true)
    , MagnRightLowRelease(true)
    , MagnRightHighRelease(true)
    , Kick
    , Touch
    , Jump
    , LandFeet
    , RotationStarts
    , RotationEnds
}
