/*
 * A Gson model whose rank stays null, rather than zero, when the reply omits it.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The world rank of a posted score.
 */
class ApiNewGameScoreResult {
    @SerializedName("rank")
    @Expose
    var rank: Int? = null
}
