/*
 * Holds the shared token, the app id and a game configuration id, for Gson to map to the token,
 * appId and configId keys.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration

class ScoresListParameters {
    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("appId")
    @Expose
    var appId: String? = null

    @SerializedName("configId")
    @Expose
    var configId: String? = null

    constructor()

    /**
     * gameConfig goes into configId unchanged. The empty constructor instead leaves all three
     * fields null.
     */
    internal constructor(pfiConfiguration: PFIConfiguration, gameConfig: String) {
        token = PFIConstants.TOKEN
        appId = pfiConfiguration.appId
        configId = gameConfig
    }
}
