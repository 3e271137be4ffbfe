/*
 * A Gson model reused by friend lists, avatar lists and player lookups. The keys PLAYER_ID,
 * NickName and AvatarName differ in case from the property names.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A player as the server sends it.
 */
class FindApiPlayer {
    @SerializedName("PLAYER_ID")
    @Expose
    var playerid: String? = null

    @SerializedName("NickName")
    @Expose
    var nickName: String? = null

    @SerializedName("AvatarName")
    @Expose
    var avatarName: String? = null
}
