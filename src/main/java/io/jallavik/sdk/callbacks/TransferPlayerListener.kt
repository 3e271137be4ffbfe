/*
 * Signals that transferring the player worked, or passes the error.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.errors.JallavikThrowable

interface TransferPlayerListener {
    fun onPlayerTranserred()
    fun onPlayerTransferError(error: JallavikThrowable)
}
