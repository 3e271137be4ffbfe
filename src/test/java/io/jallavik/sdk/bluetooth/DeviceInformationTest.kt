/*
 * Tests when DeviceInformation counts as complete as it is fed Device Information Service
 * characteristics. The six string characteristics alone are not enough. The 8-byte System ID must
 * also arrive, and it yields manufacturerId and companyId.
 */
package io.jallavik.sdk.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DeviceInformationTest {

    @Suppress("DEPRECATION")
    private fun DeviceInformation.read(shortUuid: String, value: ByteArray) {
        // Short ids are widened with the Bluetooth base UUID.
        val uuid = UUID.fromString("0000$shortUuid-0000-1000-8000-00805f9b34fb")
        update(BluetoothGattCharacteristic(uuid, 0, 0).apply { this.value = value })
    }

    private fun withStrings() = DeviceInformation().apply {
        // These are the standard string characteristics: manufacturer name, model, serial,
        // hardware, firmware and software revision.
        val strings = listOf("2a29", "2a24", "2a25", "2a27", "2a26", "2a28")
        strings.forEach { read(it, "x".toByteArray()) }
    }

    @Test
    fun completeOnlyAfterAllCharacteristicsAndAFullSystemId() {
        val info = withStrings()
        assertFalse(info.isComplete())
        // manufacturerId reads bytes 0-2 little-endian as 0x030201, and companyId reads the 0xFF
        // at byte 5.
        info.read("2a23", byteArrayOf(1, 2, 3, 0, 0, 0xFF.toByte(), 0, 0))
        assertTrue(info.isComplete())
        assertEquals(0x030201, info.manufacturerId)
        assertEquals(0xFF, info.companyId)

        val shortId = withStrings()
        // A 7-byte System ID is one short of 8 and keeps the info incomplete.
        shortId.read("2a23", ByteArray(7))
        assertFalse(shortId.isComplete())
    }
}
