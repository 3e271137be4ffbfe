/*
 * A Gson model holding the sensor list, which stays null when the reply omits sensors.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiListOfSensors {
    @SerializedName("sensors")
    @Expose
    var sensors: List<ApiSensor>? = null
}
