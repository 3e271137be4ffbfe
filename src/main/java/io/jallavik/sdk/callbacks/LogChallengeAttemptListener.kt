/*
 * Receives the rank that comes back for a logged challenge attempt, or the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.errors.JallavikThrowable

interface LogChallengeAttemptListener {
    fun onChallengeScoreRank(rank: Int)
    fun onChallengeScoreRankError(error: JallavikThrowable)
}
