/*
 * A Gson model with top scores and an additional block; either may be null, and so may any top
 * entry.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ScoresListResults {
    @SerializedName("topscores")
    @Expose
    var topscores: List<ApiScore?>? = null

    @SerializedName("additional")
    @Expose
    var additional: ApiAdditionalScores? = null
}
