/*
 * Tests how BluetoothDataRaw.getInstance joins two movement-data packets that share a packet
 * number, kept in byte 19, into one reading. A first packet with a new number is held and gives
 * null, and the matching second one gives the joined reading. The held packet lives across calls,
 * which is why the test first primes it with another number.
 */
package io.jallavik.sdk.bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BluetoothDataRawTest {

    @Suppress("DEPRECATION")
    private fun characteristic(uuid: UUID, vararg bytes: Pair<Int, Int>) =
        BluetoothGattCharacteristic(uuid, 0, 0).apply {
            // Each packet has 20 bytes, zero except the listed index-to-value pairs; the value
            // setter is deprecated, hence the suppression.
            value = ByteArray(20).also { data -> bytes.forEach { (i, v) -> data[i] = v.toByte() } }
        }

    @Test
    fun secondPacketWithTheSameNumberJoinsTheFirst() {
        val movement = SensorCharacteristics.movementData
        // The last packet is kept across calls: this one makes the number 71 fresh below.
        BluetoothDataRaw.getInstance(characteristic(movement, 19 to 70))

        // gyro x 0x4000 = 16384 and acc x 0x7FFF = 32767
        val first = characteristic(movement, 1 to 0x40, 6 to 0xFF, 7 to 0x7F, 19 to 71)
        // The first half alone gives no reading; it is only held.
        assertNull(BluetoothDataRaw.getInstance(first))

        // baro 0x2710 = 10000, sensor time 0x0201 = 513, identifier 5
        val second = characteristic(
            movement, 0 to 0x10, 1 to 0x27, 4 to 0x01, 5 to 0x02, 18 to 5, 19 to 71
        )
        // The joined reading has fields from both halves: baro, time and identifier from this
        // packet, gyro and acc from the first.
        val joined = BluetoothDataRaw.getInstance(second)!!
        assertEquals(10000L, joined.baroRaw)
        assertEquals(513L, joined.sensorTime)
        assertEquals(5, joined.identifier)
        assertEquals(16384, joined.gyrxRaw)
        assertEquals(1000.0, joined.gyrox!!, 1e-9)
        assertEquals(16.0, joined.accx!!, 0.001)

        val other = characteristic(SensorCharacteristics.movementTimeout, 19 to 71)
        // The same number on another characteristic is not joined and gives null.
        assertNull(BluetoothDataRaw.getInstance(other))
    }
}
