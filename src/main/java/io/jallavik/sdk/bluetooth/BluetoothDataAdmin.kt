package io.jallavik.sdk.bluetooth

import io.jallavik.sdk.device.SensorBatteryLevel
import io.jallavik.sdk.device.SensorType

/**
 * Bluetooth Data of the type Admin contains battery status and self test status.
 * [BluetoothData.type] returns [BluetoothData.BluetoothDataType].Admin
 */
class BluetoothDataAdmin
private constructor() : BluetoothData(false) {
    /**
     * Sensor configuration id used for decoding
     */
    var configuration: Int = 0

    var batteryStatusPercent: Int = 0

    /**
     * get overall self test status.
     *
     * @return true if self test was successful, false otherwise.
     */
    var selfTestPassed: Boolean = false

    var selfTestStatus: List<SensorFlags> = emptyList()

    /**
     * get the battery level
     *
     * @return the battery level of the sensor
     */
    val batteryLevel: SensorBatteryLevel
        get() = when {
            // 91 and up is Great, 84 to 90 is Fair, 1 to 83 is Low, and 0 or less is Unknown.
            batteryStatusPercent > 90 -> SensorBatteryLevel.Great
            batteryStatusPercent > 83 -> SensorBatteryLevel.Fair
            batteryStatusPercent > 0 -> SensorBatteryLevel.Low
            else -> SensorBatteryLevel.Unknown
        }

    /**
     * @return A human readable representation of Admin Data
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("BluetoothDataAdmin(config=")
        sb.append(config)
        sb.append(", batteryStatusPercent=")
        sb.append(batteryStatusPercent)
        sb.append(", selfTestPassed=")
        sb.append(selfTestPassed)
        sb.append(", version=")
        sb.append(version)
        sb.append(", config = ")
        sb.append(config?.name) // log enum name
        sb.append(')')
        return sb.toString()
    }


    companion object {
        fun getOadInstance(): BluetoothDataAdmin {
            val admin = BluetoothDataAdmin()
            admin.type = BluetoothDataType.OAD
            return admin
        }

        fun get(advData: ByteArray, rssi: Int): BluetoothDataAdmin? {
            // Byte 12 is the last one read, so shorter payloads give null rather than an index
            // error.
            if (advData.size < 13) {
                return null
            }
            val admin = BluetoothDataAdmin()
            admin.type = BluetoothDataType.Admin
            admin.rssi = rssi
            for (b: Byte in advData) {
                admin.pure.add(b.toInt())
            }
            // Byte 1 selects the first SensorType whose config matches. An unknown value leaves
            // config null.
            admin.configuration = advData[1].toInt()
            var sensorType: SensorType? = null
            for (sType in SensorType.values()) {
                if (sType.config == admin.configuration) {
                    sensorType = sType
                    break
                }
            }
            admin.config = sensorType
            // The byte is read as signed, so values above 127 turn negative and batteryLevel
            // reports Unknown.
            admin.batteryStatusPercent = advData[2].toInt()

            val selfTestByte = advData[3]
            // The test passes only when the byte is exactly 0x0F, meaning the four low bits are
            // set and no others.
            admin.selfTestPassed = selfTestByte.toInt() == 0xF
            admin.selfTestStatus = SensorFlags.getAdminSelfTestStatus(selfTestByte)

            val v1 = advData[11].toInt() and 0xFF
            val v2 = advData[12].toInt() and 0xFF
            // The version is little-endian: bytes 0x10, 0x04 give 0x0410 = 1040, stored as "1.04".
            // Outside 911 to 1049 (0x419) the version stays null.
            val version = v1 + (v2 shl 8)
            if (911 <= version && version <= 0x419) {
                admin.version = (version / 1000.0).toString()
            }

            return admin
        }
    }
}
