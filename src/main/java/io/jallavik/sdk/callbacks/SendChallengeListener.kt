/*
 * Receives the id of the challenge that was sent, or the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.errors.JallavikThrowable

interface SendChallengeListener {
    fun onChallengeSendSuccess(challengeId: String)
    fun onChallengeSendFailed(error: JallavikThrowable)
}
