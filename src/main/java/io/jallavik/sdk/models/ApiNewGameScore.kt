/*
 * Gson request body for submitting a game score with device details. The internal constructor sets
 * the shared token and builds the score from the configuration, config id, value and game title.
 * It builds the device information from the configuration and the Android context.
 */
package io.jallavik.sdk.models

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration

class ApiNewGameScore() {
    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("score")
    @Expose
    var score: Score? = null

    @SerializedName("device")
    @Expose
    var device: DeviceInformation? = null

    internal constructor(
        configuration: PFIConfiguration,
        configId: String,
        score: Int,
        gameTitle: String,
        context: Context
    ) : this() {
        token = PFIConstants.TOKEN
        this.score = Score(configuration, configId, score, gameTitle)
        this.device = DeviceInformation(configuration, context)
    }
}
