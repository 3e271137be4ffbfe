/*
 * Stand-in for a sensor (a device that cannot be had here): builds advertisement bytes in the
 * layouts that the parsers in io.jallavik.sdk.bluetooth read, hands them to Robolectric's BLE
 * scanner as ScanResults of a device named like a sensor, and plays the sensor's side of GATT
 * through ShadowBluetoothGatt.
 */
package io.jallavik.stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.SystemClock
import io.jallavik.sdk.bluetooth.SensorCharacteristics
import io.jallavik.sdk.bluetooth.SensorServices
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import java.util.UUID

class SensorStandIn(context: Context, val address: String, name: String = "Jallavik S1") {

    private val adapter: BluetoothAdapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
    val device = ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName(name) }
    private var messageCounter = 0
    private val clientConfiguration = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * Sends one advertisement carrying the payload as manufacturer specific data to every scan
     * running now, as the BLE stack does (the shadow's addScanResult only reaches later scans).
     */
    fun advertise(payload: ByteArray, rssi: Int = -50) {
        // AD structures: flags, then manufacturer data (length, 0xFF, company id, payload).
        val record = byteArrayOf(2, 0x01, 0x06, (payload.size + 3).toByte(), 0xFF.toByte(), 0x0D, 0x00) + payload
        val result = ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos())
        // Every callback registered now gets the result, whatever ScanFilter its scan was started
        // with, and always as CALLBACK_TYPE_ALL_MATCHES. On a device, the stack hands a result
        // only to scans whose filters match it, and in the callback type their ScanSettings ask
        // for.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach {
            it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        }
    }

    /** Admin packet: configuration id, battery percent, self test byte, version as 1040 for "1.04". */
    fun admin(config: Int, batteryPercent: Int, version: Int, selfTest: Int = 0x0F): ByteArray =
        byteArrayOf(2, config.toByte(), batteryPercent.toByte(), selfTest.toByte(), 0, 0, 0, 0, 0, 0, 0,
            version.toByte(), (version shr 8).toByte())

    /**
     * Flags packet of a ball (header 4), trampoline (6) or football (7): action bits, identifier,
     * milliseconds since the trigger, height in cm, then speed (or flip) and an optional length
     * (or rotation), each as a little-endian 16-bit value.
     */
    fun flags(header: Int, action: Int, identifier: Int, millis: Int = 0, heightCm: Int = 0,
              word11: Int = 0, word13: Int? = null): ByteArray {
        val bytes = byteArrayOf(header.toByte(), (messageCounter++).toByte(), action.toByte(), 0, 0,
            millis.toByte(), (millis shr 8).toByte(), heightCm.toByte(), (heightCm shr 8).toByte(),
            identifier.toByte(), 0, word11.toByte(), (word11 shr 8).toByte())
        return if (word13 == null) bytes else bytes + byteArrayOf(word13.toByte(), (word13 shr 8).toByte())
    }

    /** The connection the SDK opened to this sensor, if any. */
    fun gatt(): BluetoothGatt? = shadowOf(device).bluetoothGatts.lastOrNull()

    /** Accepts the SDK's connection and offers the movement service. */
    fun acceptConnection() {
        val gatt = gatt()!!
        val service = BluetoothGattService(SensorServices.movement, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val data = BluetoothGattCharacteristic(SensorCharacteristics.movementData,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        data.addDescriptor(BluetoothGattDescriptor(clientConfiguration,
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(data)
        service.addCharacteristic(BluetoothGattCharacteristic(SensorCharacteristics.movementConfiguration,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(gatt).allowCharacteristicNotification(data)
        shadowOf(gatt).notifyConnection(address)
    }

    /** The bytes the SDK last wrote to this sensor. */
    fun writtenBytes(): ByteArray? = gatt()?.let { shadowOf(it).latestWrittenBytes }

    /**
     * Whether the SDK has enabled the movement data notification, on its side and in the sensor's
     * client configuration descriptor (needs @Config(shadows = [SensorGattShadow::class])).
     */
    fun notifying(): Boolean = gatt()?.let {
        SensorCharacteristics.movementData in Shadow.extract<SensorGattShadow>(it).notifying &&
            shadowOf(it).latestWrittenBytes.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
    } == true

    /** Notifies one raw movement packet, as the stack does for an enabled notification only. */
    @Suppress("DEPRECATION")
    fun notifyRawData(packet: ByteArray) {
        val gatt = gatt()!!
        if (!notifying()) return
        val characteristic = gatt.getService(SensorServices.movement).getCharacteristic(SensorCharacteristics.movementData)
        characteristic.value = packet
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, characteristic)
    }

    /** A raw movement packet: nine axes, state flags and message number; 20 bytes. */
    fun rawPacket(messageNumber: Int, vararg words: Int): ByteArray {
        val bytes = ByteArray(20)
        words.forEachIndexed { i, w ->
            bytes[2 * i] = w.toByte()
            bytes[2 * i + 1] = (w shr 8).toByte()
        }
        bytes[19] = messageNumber.toByte()
        return bytes
    }
}

/** ShadowBluetoothGatt that also records which notifications the app enabled, as the sensor's stack knows. */
@Implements(BluetoothGatt::class)
class SensorGattShadow : ShadowBluetoothGatt() {
    val notifying = HashSet<UUID>()

    @Implementation
    override fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enable: Boolean): Boolean {
        val offered = super.setCharacteristicNotification(characteristic, enable)
        if (enable && offered) notifying.add(characteristic.uuid) else notifying.remove(characteristic.uuid)
        return offered
    }
}
