/*
 * Builds the request that registers a device's FCM token. It pairs the token with the given phone
 * id, the app id from the configuration and the shared PFIConstants token. The no-argument
 * constructor leaves all four fields null.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration

class UpdateFcmTokenParameters {

    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("phoneToken")
    @Expose
    var phoneToken: String?  = null

    @SerializedName("phoneId")
    @Expose
    var phoneId: String? = null

    @SerializedName("appId")
    @Expose
    var appId: String?  = null

    constructor()

    internal constructor(phoneId: String, config: PFIConfiguration, fcmToken: String) {
        this.token = PFIConstants.TOKEN
        this.phoneToken = fcmToken
        this.phoneId = phoneId
        this.appId = config.appId
    }
}
