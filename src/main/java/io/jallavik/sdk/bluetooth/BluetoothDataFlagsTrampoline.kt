/*
 * Builds a trampoline reading from advertisement bytes through the companion factory. It reads the
 * identifier, counter, state, timing, height and status from the same offsets as the football
 * decoder. Byte 2 goes through the trampoline action table, and bytes 11 to 14 become flip and
 * rotation angles.
 */
package io.jallavik.sdk.bluetooth

import io.jallavik.sdk.device.SensorType
import io.jallavik.sdk.extentions.toPositiveInt
import kotlin.math.abs

class BluetoothDataFlagsTrampoline private constructor(id: Int) : BluetoothDataFlags(id) {
    var id = id
    companion object {
        @ExperimentalUnsignedTypes
        fun getFromAdvertisementData(advData: ByteArray, rssi: Int): BluetoothDataFlagsTrampoline?
        {
            // At least 13 bytes are required, because offsets up to 12 are read whatever the
            // length.
            val result = BluetoothDataFlagsTrampoline(advData[9].toPositiveInt())
            for(b in advData)
            {
                result.pure.add(b.toInt())
            }
            // Type is FlagsBall, the same value the football decoder sets, so only config and the
            // flags set here tell the two apart.
            result.type = BluetoothDataType.FlagsBall
            result.config = SensorType.Ball
            result.rssi = rssi
            result.messageCounter = advData[1].toPositiveInt()

            result.sensorFlags.addAll(SensorFlags.getTrampolineActionFlag(advData[2]))

            result.sensorFlags.addAll(SensorFlags.getStateDetect(advData[4]))

            // Bytes 5 and 6 combine low byte first: 0x88, 0x13 give 0x1388 = 5000 ms. That does
            // not set the long-press flag below, because the test is strictly greater than 5000.
            result.millisecondsSinceTriggerEvent =
                    ( advData[5].toUByte().toUInt() or (advData[6].toUByte()
                        .toUInt() shl 8) ).toDouble()
            result.heightCm = (advData[7].toUByte().toUInt() or (advData[8].toUByte()
                .toUInt() shl 8)).toInt()

            result.sensorFlags.addAll(SensorFlags.getStatusReg(advData[10]))

            if(result.sensorFlags.contains(SensorFlags.buttonPressedTop)){
                if(result.millisecondsSinceTriggerEvent != null && result.millisecondsSinceTriggerEvent!! > 5000) {
                    result.sensorFlags.add(SensorFlags.buttonPressedTop5Secs)
                }
            }

            // Flip
            result.flipDegrees = abs((advData[11].toUByte().toUInt() or (advData[12].toUInt() shl 8)).toInt())
            if(advData.size >= 15) {
                // longer packets also contain the rotation
                result.rotationDegrees = abs((advData[13].toUByte().toUInt() or (advData[14].toUInt() shl 8)).toInt())
            }

            return result
        }
    }
}
