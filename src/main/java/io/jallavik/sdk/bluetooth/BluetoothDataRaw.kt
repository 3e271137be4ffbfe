/*
 * Decodes raw motion data from the movement characteristic, where one reading spans two
 * notifications of at least 20 bytes that share a message number. The constructor parses the first
 * notification's nine 16-bit axes, state byte and message number. The companion stores that
 * instance in lastInstance. When a second notification with the same number arrives, its bytes go
 * to decode, which fills in the barometer, time, flags and scaled gyro and accelerometer values on
 * the stored instance. Calls must arrive in order: first packet, then follow-up.
 */
package io.jallavik.sdk.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import kotlin.math.pow

open class BluetoothDataRaw constructor(data: ByteArray) : BluetoothDataFlags(Int.MAX_VALUE) {
    val gyrxRaw: Int
    val gyryRaw: Int
    val gyrzRaw: Int
    val accxRaw: Int
    val accyRaw: Int
    val acczRaw: Int
    val magnxRaw: Int
    val magnyRaw: Int
    val magnzRaw: Int
    val stateflags: Byte
    val statehex: String

    var messagenumber: Byte

    var baroRaw: Long? = null

    var sensorTime: Long? = null

    var debug1: String? = null
    var debug2: String? = null

    var actionFlags1: Byte? = null
    var actionFlags2: Byte? = null

    var actionCountString: String? = null

    var gyrox: Double? = null
    var gyroy: Double? = null
    var gyroz: Double? = null

    var accx: Double? = null
    var accy: Double? = null
    var accz: Double? = null

    var data: ByteArray

    init {
        // The low byte is masked but the high byte is not, so the result is a signed 16-bit value:
        // bytes 0x10, 0xFF give 0x10 or (-1 shl 8) = -240.
        gyrxRaw = data[0].toInt() and 0xff or (data[1].toInt() shl 8)
        gyryRaw = data[2].toInt() and 0xff or (data[3].toInt() shl 8)
        gyrzRaw = data[4].toInt() and 0xff or (data[5].toInt() shl 8)
        accxRaw = data[6].toInt() and 0xff or (data[7].toInt() shl 8)
        accyRaw = data[8].toInt() and 0xff or (data[9].toInt() shl 8)
        acczRaw = data[10].toInt() and 0xff or (data[11].toInt() shl 8)
        magnxRaw = data[12].toInt() and 0xff or (data[13].toInt() shl 8)
        magnyRaw = data[14].toInt() and 0xff or (data[15].toInt() shl 8)
        magnzRaw = data[16].toInt() and 0xff or (data[17].toInt() shl 8)
        stateflags = data[18]
        statehex = getHex(stateflags)
        messagenumber = data[19]

        this.data = data
    }

    /** Decodes a follow-up packet with the same message number into this instance. */
    private fun decode(bytes: ByteArray)
    {
        // Four bytes are combined little-endian into a Long with masking, so the value stays
        // unsigned. A zero value leaves the earlier baroRaw in place.
        val baro = (bytes[0].toLong() and 0xff or (bytes[1].toLong() and 0xff shl 8) or (bytes[2].toLong() and 0xff shl 16) or (bytes[3].toLong() and 0xff shl 24))
        if (baro > 0) {
            baroRaw = baro
        }
        val time = (bytes[4].toLong() and 0xff or (bytes[5].toLong() and 0xff shl 8) or (bytes[6].toLong() and 0xff shl 16) or (bytes[7].toLong() and 0xff shl 24))
        if (time > 0) {
            sensorTime = time
        }
        val debug1long = (bytes[8].toLong() and 0xff or (bytes[9].toLong() and 0xff shl 8) or (bytes[10].toLong() and 0xff shl 16) or (bytes[11].toLong() and 0xff shl 24))
        val debug2long = (bytes[12].toLong() and 0xff or (bytes[13].toLong() and 0xff shl 8) or (bytes[14].toLong() and 0xff shl 16) or (bytes[15].toLong() and 0xff shl 24))
        debug1 = "" + debug1long
        debug2 = "" + debug2long
        actionFlags1 = bytes[16]
        actionFlags2 = bytes[17]
        // The identifier is overwritten from byte 18 as a signed value, so bytes above 0x7F become
        // negative.
        identifier = bytes[18].toInt()
        actionCountString = "" + identifier
        messagenumber = bytes[19]

        // State flags come from the first packet's byte 18 and action flags from this packet.
        // sensorFlags is only appended to here.
        sensorFlags.addAll(SensorFlags.getStateDetect(stateflags))
        actionFlags1?.let { sensorFlags.addAll(SensorFlags.getActionFlag(it)) }
        actionFlags2?.let { sensorFlags.addAll(SensorFlags.getActionFlag(it)) }

        // Scaling maps the raw range onto the configured span: with GYRO_RANGE 4000, raw 16384
        // gives 16384 * 4000 / 65536 = 1000.
        gyrox = gyrxRaw * GYR_FACTOR
        gyroy = gyryRaw * GYR_FACTOR
        gyroz = gyrzRaw * GYR_FACTOR

        accx = accxRaw * ACC_FACTOR
        accy = accyRaw * ACC_FACTOR
        accz = acczRaw * ACC_FACTOR
    }

    override fun toString(): String {
        return "%.1f".format(accx) + '\t' +
                "%.1f".format(accy) + '\t' +
                "%.1f".format(accz) + '\t' +
                "%.0f".format(gyrox) + '\t' +
                "%.0f".format(gyroy) + '\t' +
                "%.0f".format(gyroz) + '\t' +
                baroRaw + '\t' + sensorTime
    }


    companion object {
        /**
         * Both factors are computed once in the companion init, so changing GYRO_RANGE or
         * ACC_RANGE afterwards does not change ACC_FACTOR or GYR_FACTOR.
         */
        var GYRO_RANGE = 4000.0
        var ACC_RANGE = 32.0
        val ACC_FACTOR: Double
        val GYR_FACTOR: Double
        /**
         * Holds the latest first-half packet between calls and is shared by every caller of
         * getInstance.
         */
        private var lastInstance: BluetoothDataRaw? = null
        fun isMovementCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
            return characteristic.uuid == SensorCharacteristics.movementData
        }

        fun getInstance(characteristic: BluetoothGattCharacteristic): BluetoothDataRaw? {
            if (characteristic.uuid == SensorCharacteristics.movementData) {
                val packet = BluetoothDataRaw(characteristic.value)
                packet.type = BluetoothDataType.RawData
                // a message only completes when a second packet with the same number arrives
                if (packet.messagenumber != if (lastInstance != null) lastInstance!!.messagenumber else (-1).toByte()) {
                    lastInstance = packet
                    return null
                }
                // The follow-up's bytes are decoded into the stored instance, which is then
                // returned and stays stored afterwards.
                lastInstance?.decode(packet.data)
                return lastInstance
            }
            return null
        }

        init {
            // ACC_FACTOR is 32 / 65536, so raw 2048 gives 1.0.
            ACC_FACTOR = 1.0 / 2.0.pow(16.0) * ACC_RANGE

            GYR_FACTOR = 1.0 / 2.0.pow(16.0) * GYRO_RANGE
        }
    }
}
