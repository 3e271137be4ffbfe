/*
 * Decodes a football sensor's advertisement bytes into a flags reading through the companion
 * factory, which fills the inherited fields in place from fixed byte offsets. Each multi-byte
 * field is a little-endian unsigned byte pair.
 */
package io.jallavik.sdk.bluetooth

import io.jallavik.sdk.device.SensorType
import io.jallavik.sdk.extentions.toPositiveInt

class BluetoothDataFlagsFootBall private constructor (id: Int) : BluetoothDataFlags(id) {

    var id = id

    companion object {
        fun getFromAdvertisementData(advData: ByteArray, rssi: Int): BluetoothDataFlagsFootBall? {
            // Byte 9 becomes the identifier. The packet must hold at least 13 bytes, because
            // indexes up to 12 are read whatever the length.
            val result = BluetoothDataFlagsFootBall(advData[9].toPositiveInt())
            advData.forEach {
                result.pure.add(it.toInt())
            }
            result.type = BluetoothDataType.FlagsBall
            result.config = SensorType.Football
            result.rssi = rssi
            result.messageCounter = advData[1].toPositiveInt()
            result.sensorFlags.addAll(SensorFlags.getFootBallActionFlag(advData[2]))
            result.sensorFlags.addAll(SensorFlags.getStateDetect(advData[4]))
            result.millisecondsSinceTriggerEvent =
                    ((advData[5].toUByte().toUInt()) or (advData[6].toUByte()
                        .toUInt() shl 8)).toDouble()
            result.heightCm =
                    ((advData[7].toUByte().toUInt()) or (advData[8].toUByte()
                        .toUInt() shl 8)).toInt()
            result.sensorFlags.addAll(SensorFlags.getStatusReg(advData[10]))
            // The long-press check needs the status-register flags to be added first, so it must
            // stay after that step.
            if(result.sensorFlags.contains(SensorFlags.buttonPressedTop)){
                if(result.millisecondsSinceTriggerEvent != null && result.millisecondsSinceTriggerEvent!! > 5000) {
                    result.sensorFlags.add(SensorFlags.buttonPressedTop5Secs)
                }
            }
            // The raw value is in hundredths of m/s: raw 1000 gives 1000 / 100 / 1000 * 3600 = 36
            // km/h.
            result.speed = ((advData[11].toUByte().toInt()) or (advData[12].toUByte().toInt() shl 8)).toDouble() / 100 / 1000 * 3600 // km/h
            // Length uses the same hundredths scale, so raw 250 gives 2.5.
            if(advData.size >= 15) {
                // longer packets also contain the length
                result.length = ((advData[13].toUByte().toInt()) or (advData[14].toUByte().toInt() shl 8)).toDouble() / 100
            }
            return result
        }
    }
}
