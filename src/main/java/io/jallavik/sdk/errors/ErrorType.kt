/*
 * Lists the kinds of failure a JallavikThrowable carries; ServerError is its default.
 */
package io.jallavik.sdk.errors

enum class ErrorType {
    AppValidationError,
    AppIsBlocked,
    ServerError
}
