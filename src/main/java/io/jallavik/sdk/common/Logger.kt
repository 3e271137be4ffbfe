/*
 * Sends SDK messages to Android Log under one fixed tag, only while the enabled flag is on and,
 * for most methods, the message's level is in the level set. The flag starts off, so nothing is
 * written until setDebugLoggingEnabled(true) is called.
 */
package io.jallavik.sdk.common

import android.annotation.SuppressLint
import android.util.Log
import java.util.EnumSet

@SuppressLint("LogNotTimber")
internal object Logger {
    /**
     * VERBOSE is not in the starting set and nothing here adds it, so the two-argument v stays
     * silent.
     */
    private val enabledLevels = EnumSet.of(LogLevel.DEBUG, LogLevel.INFO, LogLevel.ERROR, LogLevel.WARNING)
    private var loggingEnabled = false

    @Synchronized fun setDebugLoggingEnabled(state: Boolean) {
        loggingEnabled = state
    }

    /**
     * Empties the level set, and nothing here refills it, so after reset every level-checked
     * method stays silent even if logging is switched back on.
     */
    @Synchronized fun reset() {
        enabledLevels.clear()
        loggingEnabled = false
    }

    /**
     * Checks only the flag, so it logs whenever logging is on, whatever the level set holds.
     */
    fun v(msg: String) {
        if (loggingEnabled) {
            Log.v("jallavik.io.SDK", msg)
        }
    }

    fun v(msg: String, tr: Throwable) {
        if (loggingEnabled && enabledLevels.contains(LogLevel.VERBOSE)) {
            Log.v("jallavik.io.SDK", msg, tr)
        }
    }

    fun d(msg: String) {
        if (loggingEnabled && enabledLevels.contains(LogLevel.DEBUG)) {
            Log.d("jallavik.io.SDK", msg)
        }
    }

    fun d(msg: String, tr: Throwable) {
        if (loggingEnabled && enabledLevels.contains(LogLevel.DEBUG)) {
            Log.d("jallavik.io.SDK", msg, tr)
        }
    }

    fun i(msg: String) {
        if (loggingEnabled && enabledLevels.contains(LogLevel.INFO)) {
            Log.i("jallavik.io.SDK", msg)
        }
    }

    fun i(msg: String, tr: Throwable) {
        if (loggingEnabled && enabledLevels.contains(LogLevel.INFO)) {
            Log.i("jallavik.io.SDK", msg, tr)
        }
    }

    fun w(msg: String) {
        if (loggingEnabled && enabledLevels.contains(LogLevel.WARNING)) {
            Log.w("jallavik.io.SDK", msg)
        }
    }

    fun w(msg: String, tr: Throwable) {
        if (loggingEnabled && enabledLevels.contains(LogLevel.WARNING)) {
            Log.w("jallavik.io.SDK", msg, tr)
        }
    }

    fun w(tr: Throwable) {
        if (loggingEnabled && enabledLevels.contains(LogLevel.WARNING)) {
            Log.w("jallavik.io.SDK", tr)
        }
    }

    fun e(msg: String) {
        // Passes a null throwable so both e overloads share one gate.
        e(msg, null)
    }

    fun e(msg: String, tr: Throwable?) {
        if (loggingEnabled && enabledLevels.contains(LogLevel.ERROR)) {
            Log.e("jallavik.io.SDK", msg, tr)
        }
    }
}
