/*
 * Receives a score's rank, or a plain Throwable that may be null.
 */
package io.jallavik.sdk.callbacks

interface ScoreInWorldListener {
    fun onScoreReady(rank: Int)
    fun onScoreRankFetchFailed(error: Throwable?)
}
