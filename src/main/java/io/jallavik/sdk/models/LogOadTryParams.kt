/*
 * Bundles the shared token, a sensor id and a DeviceInformation, built from the configuration and
 * context, into one Gson-mapped object.
 */
package io.jallavik.sdk.models

import android.content.Context

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.Configuration

class LogOadTryParams {
    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("sensorId")
    @Expose
    var sensorId: String? = null

    @SerializedName("device")
    @Expose
    var device: DeviceInformation? = null

    /**
     * This is the only constructor, so every instance starts with token, sensorId and device
     * already set.
     */
    constructor(
        configuration: Configuration,
        context: Context,
        sensorId: String
    ) {
        token = PFIConstants.TOKEN
        this.sensorId = sensorId
        device = DeviceInformation(configuration, context)
    }
}
