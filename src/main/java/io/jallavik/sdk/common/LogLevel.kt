/*
 * Lists the logging levels; their ordinals run from VERBOSE to ERROR.
 */
package io.jallavik.sdk.common

internal enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARNING, ERROR
}
