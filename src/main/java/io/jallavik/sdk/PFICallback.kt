/*
 * Receives either the ready SDK or the JallavikThrowable that stopped it.
 */
package io.jallavik.sdk

import io.jallavik.sdk.errors.JallavikThrowable

/**
 * Answers JallavikSDKBuilder.build once the backend has validated the app.
 */
interface PFICallback {
    fun onJallavikReady(sdk: JallavikSDK)
    fun onJallavikError(error: JallavikThrowable)
}
