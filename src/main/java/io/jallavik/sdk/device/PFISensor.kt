/*
 * Keeps the state of one sensor, first filled from an ApiSensor record and then refreshed by
 * Bluetooth frames assigned to bluetoothData and bluetoothDataRaw. Admin frames update battery
 * level and firmware version. Flag frames become SensorEvents through a SensorEventFactory. Events
 * and raw frames are then handed to their subscriber sets on the main thread. Type changes go out
 * through the PFISensorListener and come back via onSensorTypeChanged, which completes a pending
 * SensorTypeUpdateListener once.
 */
package io.jallavik.sdk.device

import io.jallavik.sdk.EventSource
import io.jallavik.sdk.PFIExecutors
import io.jallavik.sdk.SensorEvent
import io.jallavik.sdk.SensorEventType
import io.jallavik.sdk.bluetooth.BluetoothData
import io.jallavik.sdk.bluetooth.BluetoothDataAdmin
import io.jallavik.sdk.bluetooth.BluetoothDataFlags
import io.jallavik.sdk.bluetooth.BluetoothDataRaw
import io.jallavik.sdk.common.Logger
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.device.events.PFISensorDelayedEvent
import io.jallavik.sdk.device.events.SensorEventFactory
import io.jallavik.sdk.models.ApiSensor

/**
 * listener may be null; then firmware reports, raw-data subscription notices and type change
 * requests go nowhere, and setNewType never completes.
 */
internal class PFISensor(apiSensor: ApiSensor,
                         private val listener: PFISensorListener?) : Sensor, PFISensorDelayedEvent {

    override var macAddress: String = ""
        private set
    override var givenName: String = ""
        private set
    override val isOadMode: Boolean
    override var firmwareVersion: String = ""
        private set
    override var isFirmwareOutdated: Boolean  = false
        private set
    override var isNewestFirmwareAvailable: Boolean = false
        private set
    override var isBlocked: Boolean = true
        private set
    override var isActivated: Boolean = false
        private set
    override var ownerId: String = ""
        private set
    override var batteryLevel: SensorBatteryLevel = SensorBatteryLevel.Unknown
        private set
    override var sensorType: SensorType = SensorType.Unknown
        private set
    var version: String = ""
    var isLimited: Boolean = false

    /**
     * Assigning a frame stores it first and then applies it, so the refresh reads the new value;
     * null or frame types other than admin and flags change nothing else.
     */
    var bluetoothData: BluetoothData? = null
        set(value) {
            field = value
            refreshFromBluetoothData()
        }

    /**
     * Each non-null assignment is forwarded to raw subscribers, even when it repeats the previous
     * frame; null only clears the field.
     */
    var bluetoothDataRaw: BluetoothDataRaw? = null
        set(value) {
            field = value
            if (value != null) {
                notifyRawData(value)
            }
        }

    private var typeUpdateListener: SensorTypeUpdateListener? = null
    private val rawDataSubscribers = HashSet<SensorRawDataSubscriber>()
    private val eventSubscribers = HashSet<SensorEventsSubscriber>()

    private val sensorEventFactory = SensorEventFactory()
    private val eventCache = HashMap<String, PFISensorEvent>()

    init {
        this.macAddress = apiSensor.sensorId ?: ""
        this.givenName = apiSensor.givenName ?: ""
        // isOadMode is fixed at construction; update() can change macAddress later without
        // recomputing it.
        this.isOadMode = this.macAddress == PFIConstants.OAD_SENSOR_ADDRESS
        this.firmwareVersion = apiSensor.firmwareVersion ?: ""
        // A sensor counts as outdated from construction until checkFirmware recomputes the flag.
        this.isFirmwareOutdated = true
        this.isBlocked = apiSensor.isBlocked ?: true
        this.isActivated = apiSensor.isActivated ?: false
        this.ownerId = apiSensor.ownerId ?: ""

        this.batteryLevel = SensorBatteryLevel.Unknown
        this.sensorType = SensorType.Unknown
        this.isLimited = apiSensor.isLimited ?: false
        this.version = apiSensor.version ?: ""
    }

    override val sensorId: String get() = this.macAddress

    fun getEventSubs(): List<SensorEventsSubscriber> = eventSubscribers.toList()

    fun getRawDataSubs(): List<SensorRawDataSubscriber> = rawDataSubscribers.toList()

    override fun subscribeToEvents(sensorEventsSubscriber: SensorEventsSubscriber) {
        eventSubscribers.add(sensorEventsSubscriber)
        Logger.d("Added. Now has <${eventSubscribers.size}> subscribers for sensor events")
    }

    override fun unSubscribeEvents(sensorEventsSubscriber: SensorEventsSubscriber) {
        eventSubscribers.remove(sensorEventsSubscriber)
        Logger.d("Removed. Now has <${eventSubscribers.size}> subscribers for sensor events")
    }

    override fun subscribeToRawData(sensorRawDataSubscriber: SensorRawDataSubscriber) {
        rawDataSubscribers.add(sensorRawDataSubscriber)
        Logger.d("Added. Now has <${rawDataSubscribers.size}> subscribers for raw data")
        // The listener is told on every subscribe call, including repeats of a subscriber already
        // in the set, while unsubscribing only notifies once the set becomes empty.
        listener?.onSubscribeToRawData()
    }

    override fun unSubscribeRawData(sensorRawDataSubscriber: SensorRawDataSubscriber) {
        rawDataSubscribers.remove(sensorRawDataSubscriber)

        Logger.d("Removed. Now has <${rawDataSubscribers.size}> subscribers for raw data")

        if (rawDataSubscribers.isEmpty()) {
            listener?.onUnSubscribeRawData()
        }
    }

    /**
     * Does not change sensorType itself: it records the callback and asks the listener to change
     * the type, and the new value is applied when onSensorTypeChanged is called. A later call
     * replaces any callback still pending.
     */
    override fun setNewType(sensorType: SensorType, listener: SensorTypeUpdateListener) {
        typeUpdateListener = listener

        // this.listener is the constructor listener, shadowed by the parameter; without it the
        // request cannot be sent, so the callback is dropped and never fires.
        if (this.listener != null) {
            this.listener.updateType(sensorType)
        } else {
            typeUpdateListener = null
        }
    }

    override fun onDelayedEvent(event: SensorEvent) {
        dispatchEvent(event, EventSource.Sensor)
    }

    fun onSensorTypeChanged(sensorType: SensorType) {
        updateType(sensorType)

        // The callback fires at most once per setNewType; a type change with no pending request
        // updates sensorType silently.
        typeUpdateListener?.onSensorTypeUpdated(this)
        typeUpdateListener = null
    }

    fun updateType(sensorType: SensorType) {
        this.sensorType = sensorType
    }

    /**
     * Copies identity and ownership only; firmware, battery, type, version and isLimited keep
     * their current values.
     */
    fun update(pfiSensor: PFISensor) {
        this.macAddress = pfiSensor.macAddress
        this.givenName = pfiSensor.givenName
        this.isBlocked = pfiSensor.isBlocked
        this.isActivated = pfiSensor.isActivated
        this.ownerId = pfiSensor.ownerId
    }

    fun checkFirmware(recommendedFirmware: String?, compatibleFirmwares: List<String>) {
        // Whitespace is stripped on both sides of the compatibility check, so firmware "1. 2"
        // matches a compatible entry "1.2 ". An empty compatible list marks nothing outdated.
        val currentFirmwareVersion = firmwareVersion.replace(Regex("\\s"), "")
        isFirmwareOutdated = if (compatibleFirmwares.isEmpty()) false
        else !compatibleFirmwares.any { it.replace(Regex("\\s"), "") == currentFirmwareVersion }

        // recommendedFirmware is compared as passed against the stripped current version: with
        // current "1.2", recommended "1.3" gives true and null gives false.
        isNewestFirmwareAvailable = recommendedFirmware != null
                && recommendedFirmware != currentFirmwareVersion
    }

    fun updateName(sensorName: String) {
        this.givenName = sensorName
    }

    private fun notifyRawData(data: BluetoothDataRaw) {
        // Subscribers are called on the main thread through PFIExecutors.
        PFIExecutors.onMainThread {
            rawDataSubscribers.forEach { it.onSensorRawData(data) }
        }
    }

    private fun refreshFromBluetoothData() {
        val data = this.bluetoothData
        when (data) {
            is BluetoothDataAdmin -> applyAdminData(data)
            is BluetoothDataFlags -> applyFlagsData(data)
        }
    }

    /**
     * Battery level is always overwritten. The firmware version changes only for a non-empty value
     * that differs from the current one, e.g. "1.0" to "1.1", and only then is the listener told,
     * so repeated frames with the same version report nothing.
     */
    private fun applyAdminData(admin: BluetoothDataAdmin) {
        batteryLevel = admin.batteryLevel
        admin.version?.let { adminVersion ->
            if (adminVersion.isNotEmpty() && adminVersion != firmwareVersion) {
                firmwareVersion = adminVersion
                listener?.sendNewFirmwareVersion(adminVersion)
            }
        }

    }

    private fun applyFlagsData(flags: BluetoothDataFlags) {
        // The current sensorType is passed in, so the events depend on the type known when the
        // frame arrives; this sensor is passed too, and events delivered to onDelayedEvent take
        // the same dispatch path.
        sensorEventFactory.getEvents(sensorType, flags, sensorId, this)
            .forEach { dispatchEvent(it, EventSource.Sensor) }
    }

    private fun dispatchEvent(event: SensorEvent, source: EventSource) {
        // Inair events skip the verbose log but are still dispatched.
        if (event.eventType != SensorEventType.Inair)
            Logger.v("Incoming event from source (${source.name}): $event")

        PFIExecutors.onMainThread {
            eventSubscribers.forEach { it.onSensorEvent(event) }
        }
    }

    /**
     * Callbacks this sensor makes to its owner: firmware changes seen in admin frames, type change
     * requests, and the start and end of raw-data subscriptions.
     */
    internal interface PFISensorListener {
        fun sendNewFirmwareVersion(firmwareVersion: String)
        fun updateType(type: SensorType)
        fun onSubscribeToRawData()
        fun onUnSubscribeRawData()
    }

    override fun toString(): String {
        return "PFISensor(macAddress='$macAddress', givenName='$givenName', isOadMode=$isOadMode, " +
                "firmwareVersion='$firmwareVersion', isFirmwareOutdated=$isFirmwareOutdated, " +
                "isNewestFirmwareAvailable=$isNewestFirmwareAvailable, isBlocked=$isBlocked, " +
                "isActivated=$isActivated, batteryLevel=$batteryLevel, sensorType=$sensorType)"
    }
}
