/*
 * Pairs the shared PFIConstants.TOKEN with a player id for Gson to map to the token and playerid
 * keys. The no-argument constructor leaves both null.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants

class GetPlayerParameters {

    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("playerid")
    @Expose
    var playerid: String? = null

    constructor()

    constructor(
        playerid: String?
    ) {
        token = PFIConstants.TOKEN
        this.playerid = playerid
    }

}
