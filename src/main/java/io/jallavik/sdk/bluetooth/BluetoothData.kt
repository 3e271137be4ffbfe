package io.jallavik.sdk.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.le.ScanResult
import android.util.SparseArray
import io.jallavik.sdk.device.SensorType

/**
 * Bluetooth advertisement data send by the Sensor
 *
 * Subclass of this may contain further information based on [type]
 */
@SuppressLint("MissingPermission")
abstract class BluetoothData(isFlagsMessage: Boolean) {
    /**
     * The type indicates which information can be expected
     */
    var type: BluetoothDataType? = null

    /**
     * Sensor Configuration enum represenation
     */
    var config: SensorType? = null

    /**
     * Received Signal Strength
     */
    var rssi: Int? = null

    /**
     * The pure message to help debugging.
     */
    var pure: MutableList<Int> = ArrayList()

    /**
     * Version of the firmware running on the device.
     */
    var version: String? = null

    /**
     * Indicates if this is a FlagMessage.
     */
    var isFlagsMessage: Boolean

    /**
     * Indicates if this message came from the basic ball configuration.
     */
    val isBall: Boolean
        get() = config == SensorType.Ball

    /**
     * Indicates if this message came from a steel trampoline.
     */
    val isTrampoline: Boolean
        get() = config == SensorType.Trampoline

    /**
     * Indicates if this message came from a target.
     */
    val isTarget: Boolean
        get() = config == SensorType.Target

    /**
     * Checks if this is a basisBall
     *
     * @return true if this is a basisBall
     */
    val isBasisBall: Boolean
        get() = config == SensorType.BasisBall

    /**
     * Checks if this is a footBall
     *
     * @return true if this is a footBall
     */
    val isFootball: Boolean
        get() = config == SensorType.Football

    /**
     * Checks if this is a puck
     *
     * @return true if this is a puck
     */
    val isPuck: Boolean
        get() = config == SensorType.Puck

    /**
     * Checks if this is a d3Ball
     *
     * @return true if this is a d3Ball
     */
    val is3DView: Boolean
        get() = config == SensorType.D3view

    /**
     * Indicates if this is an OAD message.
     */
    val isOad: Boolean
        get() = type == BluetoothDataType.OAD

    override fun toString(): String {
        return "BluetoothData: type = $type"
    }

    init {
        this.isFlagsMessage = isFlagsMessage
    }

    /**
     * OAD is set by BluetoothDataAdmin.getOadInstance and Admin by BluetoothDataAdmin.get.
     */
    public enum class BluetoothDataType {
        Admin, FlagsBall, RawData, OAD
    }

    companion object {
        /**
         * Returns a jallavik message object.
         *
         * @return BluetoothData Returns null if the advData doesn't fit a Jallavik message.
         */
        fun getJallavikMessage(advData: ByteArray, rssi: Int): BluetoothData? {
            // The first header byte picks the parser: 4 is ball, 7 football, 6 trampoline and 2
            // admin. Every other header returns null, including OAD, target, basis ball and puck.
            return if (isFlagsBall(advData)) {
                BluetoothDataFlagsBall.getFromAdvertisementData(advData, rssi)
            } else if (isFlagsFootBall(advData)) {
                BluetoothDataFlagsFootBall.getFromAdvertisementData(advData, rssi)
            } else if (isFlagsTrampoline(advData)) {
                BluetoothDataFlagsTrampoline.getFromAdvertisementData(advData, rssi)
            } else if (isAdminMessage(advData)) {
                BluetoothDataAdmin.get(advData, rssi)
            } else if (isOad(advData)) {
                null
            } else null
        }

        /**
         * Checks if a certain BLE advertisement comes from a Jallavik sensor.
         *
         * @return true if the even contains Jallavik marker, false otherwise.
         */
        fun isJallavikMessage(scan: ScanResult): Boolean {
            val device = scan.device
            // The advertised device name must equal one of these three exactly. A device with no
            // name compares unequal and is rejected.
            if (device.name != "Jallavik S1"
                && device.name != "Jallavik Boot v1"
                && device.name != "Jallavik Boot v2"
            ) {
                return false
            }
            val scanRecord = scan.scanRecord ?: return false
            // Android keys this array by manufacturer ID, so each value is the payload after that
            // ID. Only the first entry is examined.
            val manufacturerSpecificData: SparseArray<ByteArray?> =
                scanRecord.manufacturerSpecificData ?: return false
            if (manufacturerSpecificData.size() == 0) {
                return false
            }
            val advData = manufacturerSpecificData.valueAt(0) ?: return false
            // Accepts all eight known header bytes (1, 2 and 4 to 9), a wider set than
            // getJallavikMessage turns into objects.
            return isAdminMessage(advData) || isFlagsBall(advData) || isFlagsTarget(advData) || isFlagsTrampoline(
                advData
            ) || isFlagsFootBall(advData) || isFlagsBasisBall(advData) || isFlagsPuck(advData) || isOad(advData)
        }

        /**
         * Checks if a certain message received came from a Jallavik admin service.
         *
         * @return true if the message payload started with a 0x02 header byte
         */
        fun isAdminMessage(advData: ByteArray): Boolean {
            // An empty payload has no header byte and never matches. Each header check below
            // guards the same way.
            if (advData.isEmpty()) {
                return false
            }
            // The header byte is compared as a signed value, which leaves the small header values
            // 1 to 9 unchanged.
            return advData[0].toInt() == 2
        }

        /**
         * Checks if a certain message received came from a Jallavik ball.
         *
         * @return true if the message payload started with a 0x04 header byte
         */
        private fun isFlagsBall(advData: ByteArray): Boolean {
            if (advData.isEmpty()) {
                return false
            }
            return advData[0].toInt() == 4
        }

        /**
         * Checks if a certain message received came from a Jallavik hit target.
         *
         * @return true if the message payload started with a 0x05 header byte
         */
        private fun isFlagsTarget(advData: ByteArray): Boolean {
            if (advData.isEmpty()) {
                return false
            }
            return advData[0].toInt() == 5
        }

        /**
         * Checks if a certain message received came from a Jallavik Puck.
         *
         * @return true if the message payload started with a 0x09 header byte
         */
        private fun isFlagsPuck(advData: ByteArray): Boolean {
            if (advData.isEmpty()) {
                return false
            }
            return advData[0].toInt() == 9
        }

        /**
         * Checks if a certain message received came from a Jallavik trampoline.
         *
         * @return true if the message payload started with a 0x06 header byte
         */
        private fun isFlagsTrampoline(advData: ByteArray): Boolean {
            if (advData.isEmpty()) {
                return false
            }
            return advData[0].toInt() == 6
        }

        /**
         * Checks if a certain message received came from a Jallavik football.
         *
         * @return true if the message payload started with a 0x07 header byte
         */
        private fun isFlagsFootBall(advData: ByteArray): Boolean {
            if (advData.isEmpty()) {
                return false
            }
            return advData[0].toInt() == 7
        }

        /**
         * Checks if a certain message received came from a Jallavik basisBall.
         *
         * @return true if the message payload started with a 0x08 header byte
         */
        private fun isFlagsBasisBall(advData: ByteArray): Boolean {
            if (advData.isEmpty()) {
                return false
            }
            return advData[0].toInt() == 8
        }

        /**
         * Checks if a certain message received came from the over the air update service.
         *
         * @return true if the message payload started with a 0x01 header byte
         */
        fun isOad(advData: ByteArray): Boolean {
            if (advData.isEmpty()) {
                return false
            }
            return advData[0].toInt() == 1
        }

        /**
         * Helper function to get a hex value of a byte.
         *
         * @return String
         */
        fun getHex(b: Byte): String {
            // Formats as two uppercase hex digits. A negative byte is shown unsigned, so -1 gives
            // "FF" and 10 gives "0A".
            return String.format("%02X", b)
        }
    }
}
