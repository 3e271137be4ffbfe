/*
 * Signals that the play-again request went through, or passes the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.errors.JallavikThrowable

interface PlayAgainListener {
    fun onPlayAgain()
    fun onPlayAgainError(error: JallavikThrowable)
}
