/*
 * Keeps a server-aligned clock: sync stores how far the device clock runs ahead of serverTime, and
 * now subtracts that offset.
 */
package io.jallavik.sdk.common

import java.util.Date

object GameTime {

    private var serverOffset: Long = 0

    fun now(): Date {
        return Date(Date().time - serverOffset)
    }

    fun sync(serverTime: Long) {
        val startTime = Date().time
        val endTime = Date().time
        serverOffset = endTime - (endTime - startTime) / 2 - serverTime
    }
}
