/*
 * Gathers device-information values read over Bluetooth GATT into one mutable record. Each
 * characteristic read is passed to update, which matches its UUID against the companion constants.
 * It stores the value as UTF-8 text, or for the system ID as two 24-bit numbers. Callers can keep
 * feeding characteristics until isComplete returns true, and reset clears the record for another
 * round. isDeviceInfoCharacteristic lets callers pick which characteristics to send to update.
 */
package io.jallavik.sdk.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import io.jallavik.sdk.common.Logger
import java.nio.charset.Charset
import java.util.UUID

/**
 * Every field starts null and is filled only by update; as a data class its toString lists all
 * fields, which the closing log in update prints.
 */
data class DeviceInformation(
    var manufacturerName: String? = null,
    var modelNumber: String? = null,
    var serialNumber: String? = null,
    var hardwareRevision: String? = null,
    var firmwareRevision: String? = null,
    var softwareRevision: String? = null,
    var  companyId: Int? = null,
    var manufacturerId: Int? = null
) {
    /**
     * After this, isComplete stays false until every characteristic has been read again.
     */
    fun reset() {
        this.manufacturerName = null
        this.modelNumber = null
        this.serialNumber = null
        this.hardwareRevision = null
        this.firmwareRevision = null
        this.softwareRevision = null
        this.companyId = null
        this.manufacturerId = null
    }

    /**
     * A UUID outside the companion list changes nothing but is still logged; a repeated text
     * characteristic overwrites the earlier value.
     */
    fun update(characteristic: BluetoothGattCharacteristic) {
        val value = characteristic.value
        Logger.d("Updating DeviceInformation from char: ${characteristic.uuid}, value: ${value}, string value: ${characteristic.getStringValue(0)}")

        when (characteristic.uuid) {
            manufacturerNameUuid -> {
                this.manufacturerName = String(value, Charset.forName("UTF-8"))
            }
            modelNumberUuid -> {
                this.modelNumber = String(value, Charset.forName("UTF-8"))
            }
            serialNumberUuid -> {
                this.serialNumber = String(value, Charset.forName("UTF-8"))
            }
            hardwareRevisionUuid -> {
                this.hardwareRevision = String(value, Charset.forName("UTF-8"))
            }
            firmwareRevisionUuid -> {
                this.firmwareRevision = String(value, Charset.forName("UTF-8"))
            }
            softwareRevisionUuid -> {
                this.softwareRevision = String(value, Charset.forName("UTF-8"))
            }
            // Bytes 0-2 and 5-7 are each read little-endian; bytes 3 and 4 are ignored. For
            // example, 01 02 03 xx xx 0A 0B 0C gives manufacturerId 0x030201 and companyId
            // 0x0C0B0A.
            systemIdUuid -> {
                // A shorter value leaves both ids unchanged and skips the closing log.
                if (value.size < 8) {
                    return
                }
                // Masking with 0xFF stops sign extension, so byte 0x80 counts as 128 rather than
                // -128 before shifting.
                this.manufacturerId = (value[0].toInt() and 0xFF) or ((value[1].toInt() and 0xFF) shl 8) or ((value[2].toInt() and 0xFF) shl 16)
                this.companyId = (value[5].toInt() and 0xFF) or ((value[6].toInt() and 0xFF) shl 8) or ((value[7].toInt() and 0xFF) shl 16)
            }
        }

        Logger.d("DeviceInformation after update: $this")
    }

    /**
     * Returns true only when all eight fields are non-null, and logs the result on every call.
     */
    fun isComplete(): Boolean {
        return (manufacturerName != null &&
                modelNumber != null &&
                serialNumber != null &&
                hardwareRevision != null &&
                firmwareRevision != null &&
                softwareRevision != null &&
                companyId != null &&
                manufacturerId != null)
        .also {
            Logger.i("DeviceInformation ${if (it) "complete" else "inComplete"}")
        }
    }

    /**
     * A null characteristic yields false. The list holds the same seven UUIDs that update handles.
     */
    fun isDeviceInfoCharacteristic(characteristic: BluetoothGattCharacteristic?): Boolean {
        characteristic ?: return false
        return deviceInfoUuids().contains(characteristic.uuid)
    }

    fun isMovementCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        return characteristic.uuid == SensorCharacteristics.movementData
    }

    companion object {
        private val manufacturerNameUuid: UUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb")
        private val modelNumberUuid: UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb")
        private val serialNumberUuid: UUID = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb")
        private val hardwareRevisionUuid: UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb")
        private val firmwareRevisionUuid: UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")
        private val softwareRevisionUuid: UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb")
        private val systemIdUuid: UUID = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb")

        private fun deviceInfoUuids(): List<UUID> =
            listOf(
                manufacturerNameUuid,
                modelNumberUuid,
                serialNumberUuid,
                hardwareRevisionUuid,
                firmwareRevisionUuid,
                softwareRevisionUuid,
                systemIdUuid,
            )
    }
}
