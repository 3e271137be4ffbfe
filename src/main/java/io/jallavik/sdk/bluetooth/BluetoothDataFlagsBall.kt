/*
 * Parses a ball sensor's flags advertisement by fixed byte positions into the counter, flag sets,
 * trigger time, height, speed and, in packets of 15 bytes or more, length. The private constructor
 * leaves getFromAdvertisementData as the only way to build one, and it sets every field before
 * returning.
 */
package io.jallavik.sdk.bluetooth

import io.jallavik.sdk.device.SensorType
import io.jallavik.sdk.extentions.toPositiveInt

class BluetoothDataFlagsBall private constructor(id: Int) : BluetoothDataFlags(id) {

    /**
     * Holds the identifier from byte 9, the same value passed to BluetoothDataFlags.
     */
    var id = id

    companion object {
        fun getFromAdvertisementData(advData: ByteArray, rssi: Int): BluetoothDataFlagsBall? {
            // Byte 9 is the identifier. Bytes 1 to 12 are always read, so a packet shorter than 13
            // bytes throws ArrayIndexOutOfBoundsException.
            val result = BluetoothDataFlagsBall(advData[9].toPositiveInt())
            advData.forEach {
                // pure keeps every byte signed, as toInt gives it, so 0xFF is stored as -1.
                result.pure.add(it.toInt())
            }
            result.type = BluetoothDataType.FlagsBall
            result.config = SensorType.Ball
            result.rssi = rssi
            result.messageCounter = advData[1].toPositiveInt()
            result.sensorFlags.addAll(SensorFlags.getActionFlag(advData[2]))
            result.sensorFlags.addAll(SensorFlags.getStateDetect(advData[4]))
            // Unsigned little-endian 16-bit values.
            result.millisecondsSinceTriggerEvent =
                    ((advData[5].toUByte().toUInt()) or (advData[6].toUByte()
                        .toUInt() shl 8)).toDouble()
            // Example: bytes 7 and 8 of 0x2C and 0x01 give 0x012C, which is 300.
            result.heightCm =
                    ((advData[7].toUByte().toUInt()) or (advData[8].toUByte()
                        .toUInt() shl 8)).toInt()
            result.sensorFlags.addAll(SensorFlags.getStatusReg(advData[10]))
            // A top button press counts as a long press only after more than 5000 ms since the
            // trigger: bytes 0x88, 0x13 give exactly 5000 and add no flag, while 0x89, 0x13 give
            // 5001 and add it.
            if(result.sensorFlags.contains(SensorFlags.buttonPressedTop)){
                if(result.millisecondsSinceTriggerEvent != null && result.millisecondsSinceTriggerEvent!! > 5000) {
                    result.sensorFlags.add(SensorFlags.buttonPressedTop5Secs)
                }
            }
            // Unsigned 16-bit raw value in cm/s, given in km/h.
            result.speed = ((advData[11].toUByte().toInt()) or (advData[12].toUByte().toInt() shl 8)).toDouble() / 100 / 1000 * 3600 // km/h
            // Example: bytes 13 and 14 of 0xFA and 0x00 give 250 / 100 = 2.5.
            if(advData.size >= 15) {
                // longer packets also contain the length
                result.length = ((advData[13].toUByte().toInt()) or (advData[14].toUByte().toInt() shl 8)).toDouble() / 100
            }
            return result
        }
    }
}
