/*
 * A Gson model of the start-up reply: a block flag, the app name, the player's id, the server time
 * and firmware data. Every field is nullable and stays null when its key is absent.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The app/start answer.
 */
class InitializeFrameworkResult {
    @SerializedName("isBlocked")
    @Expose
    var isBlocked: Boolean? = null

    @SerializedName("appName")
    @Expose
    var appName: String? = null

    @SerializedName("playerId")
    @Expose
    var playerId: String? = null

    /**
     * Parsed as a Long, so values beyond Int range fit.
     */
    @SerializedName("serverTime")
    @Expose
    var serverTime: Long? = null

    @SerializedName("firmwares")
    @Expose
    var firmwares: ApiFirmwares? = null
}
