/*
 * Reply to a player lookup: found flags the outcome, and player may still be null.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetPlayerResult {
    @SerializedName("found")
    @Expose
    var found: Boolean? = null

    @SerializedName("player")
    @Expose
    var player: FindApiPlayer? = null
}
