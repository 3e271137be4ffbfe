/*
 * Signals that the Fcm token update went through, or passes the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.errors.JallavikThrowable

interface UpdateFcmTokenListener {
    fun onFcmTokenUpdated()
    fun onFcmTokenUpdateError(error: JallavikThrowable)
}
