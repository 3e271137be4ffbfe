/*
 * Carries a sensor rename request. The internal constructor copies the sensor's id, block and
 * limit flags and both version strings from a PFISensor, and takes the new name and owner id from
 * its arguments. Gson writes each field under its annotated key.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.device.PFISensor

class UpdateNameSensor {


    @SerializedName("SENSOR_ID")
    @Expose
    var sensorId: String? = null

    @SerializedName("GivenName")
    @Expose
    var givenName: String? = null

    @SerializedName("IsBlocked")
    @Expose
    var isBlocked: Boolean? = null

    @SerializedName("IsLimited")
    @Expose
    var isLimited: Boolean? = null

    @SerializedName("Version")
    @Expose
    var version: String? = null

    @SerializedName("ViaRetailer")
    @Expose
    var viaRetailer: String? = null

    @SerializedName("FirmwareVersion")
    @Expose
    var firmwareVersion: String? = null

    @SerializedName("uuid")
    @Expose
    var uuid: String? = null

    @SerializedName("OwnerId")
    @Expose
    var ownerId: String? = null

    /**
     * viaRetailer is not assigned by this constructor, so it stays null.
     */
    internal constructor(pfiSensor: PFISensor, newName: String, playerId: String) {
        this.sensorId = pfiSensor.sensorId
        this.givenName = newName
        this.isBlocked = pfiSensor.isBlocked
        this.isLimited = pfiSensor.isLimited
        this.version = pfiSensor.version
        this.firmwareVersion = pfiSensor.firmwareVersion
        // uuid gets the same sensorId value, not a separate identifier.
        this.uuid = pfiSensor.sensorId
        this.ownerId = playerId
    }

    /**
     * Leaves every field null.
     */
    constructor()


}
