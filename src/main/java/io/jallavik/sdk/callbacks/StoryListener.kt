/*
 * Receives a GameConfiguration loaded as a story, or the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.GameConfiguration
import io.jallavik.sdk.errors.JallavikThrowable

interface StoryListener {
    fun onStoryReady(gameConfiguration: GameConfiguration)
    fun onStoryError(error: JallavikThrowable)
}
