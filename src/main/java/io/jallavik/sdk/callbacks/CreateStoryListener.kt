/*
 * Signals that creating a story worked, or passes the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.errors.JallavikThrowable

interface CreateStoryListener {
    fun onStoryCreated()
    fun onStoryCreateError(error: JallavikThrowable)
}
