/*
 * Gson model of a phone registration. The no-arg constructor leaves every field null for Gson to
 * fill from JSON. The internal constructor sets only the phone id, the owner from the player, the
 * shared platform constant and the app id. The _id, __v, registration date and block flag stay
 * null unless Gson fills them.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIPlayer

class ApiPhone() {
    @SerializedName("_id")
    @Expose
    var id: String? = null

    @SerializedName("PHONE_ID")
    @Expose
    var phoneId: String? = null

    @SerializedName("AppId")
    @Expose
    var appId: String? = null

    @SerializedName("__v")
    @Expose
    var v: Int? = null

    @SerializedName("OwnerId")
    @Expose
    var ownerId: String? = null

    @SerializedName("Platform")
    @Expose
    var platform: String? = null

    @SerializedName("DateRegistered")
    @Expose
    var dateRegistered: String? = null

    @SerializedName("IsBlocked")
    @Expose
    var isBlocked: Boolean? = null

    internal constructor(
        pfiPlayer: PFIPlayer,
        appId: String,
        phoneId: String
    ) : this() {
        this.phoneId = phoneId
        this.ownerId = pfiPlayer.playerId
        this.platform = PFIConstants.PLATFORM
        this.appId = appId
    }
}
