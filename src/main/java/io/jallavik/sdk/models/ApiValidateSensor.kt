/*
 * A request body whose four properties are all filled once, in the constructor, from the sensor
 * id, firmware version, configuration and context. The constructor parameters are not kept as
 * fields, so only these annotated properties reach the JSON.
 */
package io.jallavik.sdk.models

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration

/**
 * Asks the server for a sensor's record; the validating player becomes its owner if it has none.
 */
internal class ApiValidateSensor(sensorId: String, firmwareVersion: String?, configuration: PFIConfiguration, context: Context) {
    @SerializedName("token")
    @Expose
    var token: String? = PFIConstants.TOKEN
    @SerializedName("sensor")
    @Expose
    var sensor: UpdateSensorModel? = UpdateSensorModel(sensorId, firmwareVersion)
    /**
     * This is null when the configuration has no player yet, and Gson's default setup then leaves
     * the key out.
     */
    @SerializedName("playerId")
    @Expose
    var playerId: String? = configuration.player?.playerId
    /**
     * DeviceInformation is built from the context at construction, so the body is fixed once
     * created.
     */
    @SerializedName("device")
    @Expose
    var device: DeviceInformation? = DeviceInformation(configuration, context)
}
