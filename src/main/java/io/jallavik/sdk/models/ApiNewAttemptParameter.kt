/*
 * Internal request body for posting a challenge attempt. The init block stamps the shared token
 * and builds the attempt from the challenge, the optional player and the score, so each instance
 * can be serialized as soon as it is constructed.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.Challenge
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIPlayer

internal class ApiNewAttemptParameter(
    challenge: Challenge,
    player: PFIPlayer?,
    score: Int
) {
    @Expose
    @SerializedName("token")
    var token: String? = null

    /**
     * challenge model
     */
    @Expose
    @SerializedName("challengeAttempt")
    var challengeAttempt: NewChallengeAttempt? = null

    init {
        this.token = PFIConstants.TOKEN
        this.challengeAttempt = NewChallengeAttempt(challenge, player, score)
    }
}
