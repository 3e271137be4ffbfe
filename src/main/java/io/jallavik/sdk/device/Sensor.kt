/*
 * Public view of a sensor: read-only identity, firmware, battery and type state, plus subscription
 * and type-change calls.
 */
package io.jallavik.sdk.device

// API
interface Sensor {

    val sensorId: String
    val macAddress: String
    val givenName: String
    val isOadMode: Boolean
    val firmwareVersion: String
    val isFirmwareOutdated: Boolean
    val isNewestFirmwareAvailable: Boolean
    val isBlocked: Boolean
    val isActivated: Boolean
    val ownerId: String
    val batteryLevel: SensorBatteryLevel
    val sensorType: SensorType

    fun subscribeToEvents(sensorEventsSubscriber: SensorEventsSubscriber)
    fun unSubscribeEvents(sensorEventsSubscriber: SensorEventsSubscriber)
    fun subscribeToRawData(sensorRawDataSubscriber: SensorRawDataSubscriber)
    fun unSubscribeRawData(sensorRawDataSubscriber: SensorRawDataSubscriber)
    /**
     * In PFISensor, sensorType changes and the listener is called when the type change comes back,
     * not during this call.
     */
    fun setNewType(sensorType: SensorType, listener: SensorTypeUpdateListener)
}
