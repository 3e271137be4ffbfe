package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.device.PFISensor

/**
 * Neither constructor sets updated, reason or isAlreadyInUse. Those are filled only from parsed
 * JSON.
 */
class ApiSensorUpdateParameters() {

    @SerializedName("token")
    @Expose
    var token: String? = null

    /**
     * Sensor model
     */
    @SerializedName("sensor")
    @Expose
    var sensor: UpdateNameSensor? = null


    /**
     * Is update name of sensor successful
     */
    @SerializedName("updated")
    @Expose
    var updated: Boolean? = null

    /**
     * If update fail reason message
     *
     * Not required
     */
    @SerializedName("reason")
    @Expose
    var reason: String? = null


    /**
     * Not required
     * Used check the uniqueness of the name
     */
    @SerializedName("isAlreadyInUse")
    @Expose
    var isAlreadyInUse: Boolean? = null

    /**
     * This runs for the no-arg constructor too, so an instance built by Gson also gets the token.
     */
    init {
        token = PFIConstants.TOKEN
    }

    internal constructor(
        pfiSensor: PFISensor,
        newName: String,
        playerId: String
    ) : this() {
        token = PFIConstants.TOKEN
        sensor = UpdateNameSensor(pfiSensor, newName, playerId)
    }
}
