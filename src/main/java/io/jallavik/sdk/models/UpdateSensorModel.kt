/*
 * Pairs a sensor id with a firmware version under the JSON keys SENSOR_ID and FirmwareVersion.
 * Either value may be null.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateSensorModel {

    @SerializedName("SENSOR_ID")
    @Expose
    var sensorId: String? = null

    @SerializedName("FirmwareVersion")
    @Expose
    var firmwareVersion : String? = null

    constructor()

    constructor(sensorId: String?,firmwareVersion: String?) {
        this.sensorId = sensorId
        this.firmwareVersion = firmwareVersion
    }

    /**
     * A null field prints as the text null.
     */
    override fun toString(): String {
        return "UpdateSensorModel(sensorId=$sensorId, firmwareVersion=$firmwareVersion)"
    }


}
