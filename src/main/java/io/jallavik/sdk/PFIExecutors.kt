/*
 * Posts work onto the Android main thread through one Handler, which is created on first use and
 * shared by every call.
 */
package io.jallavik.sdk

import android.os.Handler
import android.os.Looper

internal object PFIExecutors {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs the block on the main looper, after whatever is already queued there. */
    fun onMainThread(block: () -> Unit) {
        mainHandler.post(block)
    }
}
