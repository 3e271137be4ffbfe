/*
 * Receives a list of Score entries, or the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.Score
import io.jallavik.sdk.errors.JallavikThrowable

interface ScoreListListener {
    fun onScoreListAvailable(scores: List<Score>)
    fun onScoreListError(error: JallavikThrowable)
}
