/*
 * Builds the Gson request body for accepting a friend request code. It sends the shared token, the
 * player's id and nickname, and the code under the key "consumable".
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIPlayer

internal class AcceptFriendRequestCodeParameters {
    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("playerId")
    @Expose
    var playerId: String? = null
    @SerializedName("nickname")
    @Expose
    var nickname: String? = null
    @SerializedName("consumable")
    @Expose
    var consumable: String? = null

    constructor() {}

    constructor(player: PFIPlayer?, requestCode: String) {
        this.token = PFIConstants.TOKEN
        // A null player gives empty strings, not nulls, so both keys still appear in the JSON.
        this.playerId = player?.playerId ?: ""
        this.nickname = player?.nickname ?: ""
        this.consumable = requestCode
    }
}
