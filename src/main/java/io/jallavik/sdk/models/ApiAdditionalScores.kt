/*
 * A Gson model in which both fields stay null when absent. The scores list may itself hold null
 * entries, so each element must be checked before use.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Scores below the top list, ranksBetween apart.
 */
class ApiAdditionalScores {
    @SerializedName("scores")
    @Expose
    var scores: List<ApiScore?>? = null

    @SerializedName("ranksBetween")
    @Expose
    var ranksBetween: Int? = null
}
