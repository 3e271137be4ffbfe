/*
 * Gson model of a sensor record. Every field is nullable and starts as null, so any key missing
 * from the JSON stays null and callers must check before use. Dates are kept as raw strings and
 * are not parsed.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiSensor {

    /**
     * Is device blocked
     */
    @SerializedName("IsBlocked")
    @Expose
    var isBlocked: Boolean? = null

    /**
     * Is device activated
     */
    @SerializedName("IsActivated")
    @Expose
    var isActivated: Boolean? = null

    /**
     * The flags here are Boolean? rather than Boolean, so absent, false and true are three
     * distinct states.
     */
    @SerializedName("FindMy")
    @Expose
    var findMy: Boolean? = null

    @SerializedName("IsLimited")
    @Expose
    var isLimited: Boolean? = null

    @SerializedName("DateUpdated")
    @Expose
    var dateUpdated: String? = null

    @SerializedName("_id")
    @Expose
    var id: String? = null

    /**
     * Sensor ID
     */
    @SerializedName("SENSOR_ID")
    @Expose
    var sensorId: String? = null

    /**
     * Name of sensor
     */
    @SerializedName("GivenName")
    @Expose
    var givenName: String? = null

    @SerializedName("Version")
    @Expose
    var version: String? = null

    /**
     * Date of sensor produced
     */
    @SerializedName("DateProduced")
    @Expose
    var dateProduced: String? = null

    /**
     * Batch ID
     */
    @SerializedName("BatchId")
    @Expose
    var batchId: String? = null

    /**
     * Firmware version
     */
    @SerializedName("FirmwareVersion")
    @Expose
    var firmwareVersion: String? = null

    /**
     * Maps the JSON key __v as it stands; nothing in this class reads it.
     */
    @SerializedName("__v")
    @Expose
    var v: Int? = null

    /**
     * OwnerId
     */
    @SerializedName("OwnerId")
    @Expose
    var ownerId: String? = null

}
