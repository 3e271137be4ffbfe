/*
 * A Gson model holding one recommended entry and a list of compatible ones; either stays null when
 * the reply omits it.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Firmware information of app/start.
 */
class ApiFirmwares {
    @SerializedName("recommended")
    @Expose
    var recommended: ApiListOfFirmware? = null

    @SerializedName("compatible")
    @Expose
    var compatible: List<ApiListOfFirmware>? = null
}
