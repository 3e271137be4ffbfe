/*
 * Gson request body for updating a sensor's firmware. The public secondary constructor sets the
 * shared token, builds a sensor entry from the id and firmware version, and builds device
 * information from the configuration and the Android context.
 */
package io.jallavik.sdk.models

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.Configuration

/**
 * Used for update the firmware/texture for sensor
 */
class ApiUpdateSensorFirmwareParameters() {

    @Expose
    @SerializedName("token")
    var token: String? = null

    /**
     * SensorKit
     */
    @Expose
    @SerializedName("sensor")
    var sensor: UpdateSensorModel? = null

    /**
     * Info. about phone
     */
    @Expose
    @SerializedName("device")
    var device: DeviceInformation? = null

    /**
     * Leaves device out of the text, so the printed form shows only the token and the sensor.
     */
    override fun toString(): String {
        return "ApiUpdateSensorFirmwareParameters(token=$token, sensor=$sensor)"
    }


    constructor(
        sensorId: String,
        firmwareVersion: String,
        configuration: Configuration,
        context: Context
    ) : this() {
        token = PFIConstants.TOKEN
        sensor = UpdateSensorModel(sensorId, firmwareVersion)
        device = DeviceInformation(configuration, context)
    }


}
