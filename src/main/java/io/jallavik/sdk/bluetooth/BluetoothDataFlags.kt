package io.jallavik.sdk.bluetooth

/**
 * Base for decoded sensor packets. The identifier comes from the constructor, and the raw-data
 * subclass passes Int.MAX_VALUE.
 */
open class BluetoothDataFlags(identifier : Int) : BluetoothData(true)
{
    var identifier: Int
    var messageCounter = 0

    /** velocity [km/h] */
    var speed: Double? = null

    /** milliseconds since trigger event */
    var millisecondsSinceTriggerEvent: Double? = null

    /** length, only present in longer advertisement packets */
    var length: Double? = null

    /**
     * Decoders only append to this list, so flags from several source bytes merge and duplicates
     * are kept.
     */
    var sensorFlags: MutableList<SensorFlags> = mutableListOf()

    /** height [cm] */
    var heightCm: Int? = null

    /** flip angle [°] */
    var flipDegrees = 0

    /** rotation angle [°], only present in longer advertisement packets */
    var rotationDegrees = 0

    init {
        this.identifier = identifier
    }

    override fun toString(): String {
        return "BluetoothDataFlags: msg = $messageCounter, speed = $speed, millis: $millisecondsSinceTriggerEvent, heightCm: $heightCm, flipDegrees: $flipDegrees, rotationDegrees: $rotationDegrees flags: $sensorFlags"
    }
}
