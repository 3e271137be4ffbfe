/*
 * A plain Gson model whose properties stay null for any key missing from the JSON. This includes
 * score, a boxed Int, which reads as null rather than zero.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One attempt as challenge/attempt/get sends it.
 */
class ApiChallengeAttempt {
    @SerializedName("challengeId")
    @Expose
    var challengeId: String? = null

    @SerializedName("playerId")
    @Expose
    var playerId: String? = null

    @SerializedName("playerNick")
    @Expose
    var playerNick: String? = null

    @SerializedName("score")
    @Expose
    var score: Int? = null
}
