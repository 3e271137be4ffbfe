/*
 * Pairs the shared token with a list of player ids, keyed playerIds for Gson. The only constructor
 * needs a non-null list, which may be empty.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants

class PlayersAvatarsParameters {
    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("playerIds")
    @Expose
    var playerIds: List<String>? = null

    constructor(playerIds: List<String>) {
        token = PFIConstants.TOKEN
        this.playerIds = playerIds
    }
}
