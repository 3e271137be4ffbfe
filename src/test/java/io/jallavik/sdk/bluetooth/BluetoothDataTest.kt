/*
 * Tests BluetoothData.getJallavikMessage, which picks a message type from the header in byte 0 and
 * decodes the rest: 2 admin, 4 ball, 7 football, 6 trampoline. Other headers, empty arrays and an
 * admin packet that is too short give null. It also pins the bit rules of the SensorFlags status
 * and self-test decoders. Multi-byte fields are read little-endian.
 */
package io.jallavik.sdk.bluetooth

import io.jallavik.sdk.device.SensorBatteryLevel
import io.jallavik.sdk.device.SensorType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BluetoothDataTest {

    /**
     * Bytes not listed stay zero.
     */
    private fun packet(size: Int, vararg bytes: Pair<Int, Int>): ByteArray {
        val data = ByteArray(size)
        bytes.forEach { (index, value) -> data[index] = value.toByte() }
        return data
    }

    /**
     * The admin helper builds a 13-byte packet with header 2 and passes an rssi of -60, which the
     * message keeps.
     */
    private fun admin(config: Int, battery: Int, selfTest: Int, v1: Int, v2: Int) =
        BluetoothData.getJallavikMessage(
            packet(13, 0 to 2, 1 to config, 2 to battery, 3 to selfTest, 11 to v1, 12 to v2), -60
        ) as BluetoothDataAdmin

    @Test
    fun adminPacketDecodesConfigBatterySelfTestAndVersion() {
        // Version bytes 0x10, 0x04 form 0x0410 = 1040, read as "1.04".
        val admin = admin(SensorType.Trampoline.config, 91, 0x0F, 0x10, 0x04)
        assertEquals(BluetoothData.BluetoothDataType.Admin, admin.type)
        assertEquals(SensorType.Trampoline, admin.config)
        assertEquals(-60, admin.rssi)
        // These cases pin the battery bounds: 91 is Great, 84 to 90 Fair, 1 to 83 Low, and 0 or a
        // negative value Unknown.
        assertEquals(SensorBatteryLevel.Great, admin.batteryLevel)
        assertTrue(admin.selfTestPassed)
        assertEquals("1.04", admin.version)

        // 200 is read signed as -56
        assertEquals(
            listOf("Fair", "Fair", "Low", "Low", "Unknown", "Unknown"),
            listOf(90, 84, 83, 1, 0, 200).map { admin(4, it, 0, 0x10, 0x04).batteryLevel.name }
        )

        // Config 42 matches no SensorType and gives null; self-test 0x1F fails where 0x0F passed.
        val other = admin(42, 50, 0x1F, 0x1A, 0x04)
        assertNull(other.config)
        assertFalse(other.selfTestPassed)
        // 0x041A = 1050 is past the accepted range
        assertNull(other.version)

        // A 12-byte admin packet has no index 12, so it gives no message rather than a partial
        // one.
        assertNull(BluetoothData.getJallavikMessage(packet(12, 0 to 2, 11 to 0x10), 0))
    }

    @Test
    fun ballPacketDecodesIdentifierSpeedHeightAndFlags() {
        // Traced: counter 3 at byte 1, time 0x2710 = 10000 at bytes 5-6, height 0x012C = 300 at
        // bytes 7-8, identifier 0xC8 = 200 at byte 9.
        val data = packet(
            13, 0 to 4, 1 to 3, 2 to 0x01, 5 to 0x10, 6 to 0x27, 7 to 0x2C, 8 to 0x01,
            9 to 0xC8, 10 to 0x08, 11 to 0xE8, 12 to 0x03
        )
        val ball = BluetoothData.getJallavikMessage(data, -50) as BluetoothDataFlagsBall
        assertEquals(200, ball.identifier)
        assertEquals(3, ball.messageCounter)
        assertEquals(36.0, ball.speed!!, 1e-9)
        assertEquals(300, ball.heightCm)
        assertEquals(10000.0, ball.millisecondsSinceTriggerEvent!!, 0.0)
        assertTrue(ball.sensorFlags.contains(SensorFlags.actionThrow))
        // top button held for more than 5 s
        assertTrue(ball.sensorFlags.contains(SensorFlags.buttonPressedTop5Secs))
    }

    @Test
    fun footballAndTrampolinePacketsDecodeTheirActions() {
        val football = BluetoothData.getJallavikMessage(packet(13, 0 to 7, 2 to 0x01), 0)
        // The smart cast is checked by the assertion; a null or another type would throw here.
        football as BluetoothDataFlagsFootBall
        assertEquals(listOf(SensorFlags.actionKick), football.sensorFlags)
        assertTrue(football.isFootball)

        // flip 0xFF10 = -240 and rotation 0xFE98 = -360, both stored as magnitudes
        val data = packet(15, 0 to 6, 2 to 0x08, 11 to 0x10, 12 to 0xFF, 13 to 0x98, 14 to 0xFE)
        // The trampoline packet is 15 bytes, two longer than the others, for its flip and rotation
        // words.
        val trampoline = BluetoothData.getJallavikMessage(data, 0) as BluetoothDataFlagsTrampoline
        assertEquals(listOf(SensorFlags.actionFlip), trampoline.sensorFlags)
        assertEquals(240, trampoline.flipDegrees)
        assertEquals(360, trampoline.rotationDegrees)
    }

    @Test
    fun otherHeadersGiveNoMessage() {
        // Headers 5 and 1 are not message types, and an empty array gives null instead of
        // throwing.
        assertNull(BluetoothData.getJallavikMessage(packet(13, 0 to 5), 0))
        assertNull(BluetoothData.getJallavikMessage(packet(13, 0 to 1), 0))
        assertNull(BluetoothData.getJallavikMessage(ByteArray(0), 0))
    }

    @Test
    fun flagDecodersFollowTheirBitRules() {
        // getStatusReg returns its flags in a fixed order, which assertEquals on lists depends on.
        assertEquals(
            listOf(SensorFlags.buttonPressedSide, SensorFlags.buttonPressedSideReleased),
            SensorFlags.getStatusReg(0x06)
        )
        assertEquals(listOf(SensorFlags.buttonPressedTop), SensorFlags.getStatusReg(0x08))
        assertEquals(
            listOf(SensorFlags.magnetRightHigh, SensorFlags.magnetRightHighReleased),
            SensorFlags.getStatusReg(0x81.toByte())
        )
        assertEquals(
            listOf(SensorFlags.adminSelfTestAccTestPassed), SensorFlags.getAdminSelfTestStatus(4)
        )
        // 0x06 sets no bit that gives a self-test flag, so the list is empty.
        assertEquals(emptyList<SensorFlags>(), SensorFlags.getAdminSelfTestStatus(0x06))
        assertEquals(
            listOf(SensorFlags.adminSelfTestResetstatePleaseConnectAndUpdate),
            SensorFlags.getAdminSelfTestStatus(0xFF.toByte())
        )
    }
}
