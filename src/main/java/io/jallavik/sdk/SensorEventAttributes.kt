package io.jallavik.sdk

/** Additional attributes of a SensorEvent */
enum class SensorEventAttributes {
    /**
     * Height and speed levels carry no InAir-only note, unlike HardThrow and the airtime levels.
     */
    HeightLevel1,
    HeightLevel2,
    HeightLevel3,
    HeightLevel4,
    HeightToppointReached,

    /** only on InAir */
    HardThrow,

    SpeedLevel1,
    SpeedLevel2,
    SpeedLevel3,
    SpeedLevel4,

    /** only on InAir */
    AirtimeLevel1,

    /** only on InAir */
    AirtimeLevel2,

    /** only on InAir */
    AirtimeLevel3,

    /** only on InAir */
    AirtimeLevel4
}
