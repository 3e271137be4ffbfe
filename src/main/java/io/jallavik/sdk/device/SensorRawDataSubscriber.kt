/*
 * Receives each raw movement message that a subscribed sensor gets.
 */
package io.jallavik.sdk.device

import io.jallavik.sdk.bluetooth.BluetoothDataRaw

/** Receives a sensor's raw movement data on the main thread. */
interface SensorRawDataSubscriber {
    fun onSensorRawData(data: BluetoothDataRaw)
}
