/*
 * Reply to sensor validation; sensor stays null when the reply has no sensor key.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiValidateSensorResult {
    @SerializedName("sensor")
    @Expose
    var sensor: ApiSensor? = null
}
