/*
 * A Gson model with one nullable rank; a reply without the key leaves it null, not zero.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The rank of an attempt within its challenge.
 */
class ApiChallengeScoreRankResponse {
    @SerializedName("rank")
    @Expose
    var rank: Int? = null
}
