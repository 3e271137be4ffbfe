/*
 * Receives either the loaded list of ChallengeAttempt objects or a JallavikThrowable.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.ChallengeAttempt
import io.jallavik.sdk.errors.JallavikThrowable

interface ChallengeAttemptsListener {
    fun onLoadChallengeAttemptsSuccess(challengeAttempts: List<ChallengeAttempt>)
    fun onLoadChallengeAttemptsFailed(error: JallavikThrowable)
}
