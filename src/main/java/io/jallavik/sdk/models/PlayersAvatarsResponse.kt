/*
 * Reply listing players with their avatars as FindApiPlayer entries under result.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlayersAvatarsResponse {
    @SerializedName("result")
    @Expose
    var result: List<FindApiPlayer>? = null
}
