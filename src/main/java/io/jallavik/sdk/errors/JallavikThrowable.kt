package io.jallavik.sdk.errors

/** The error every SDK listener receives; errorType tells what failed. */
class JallavikThrowable(
    message: String?,
    cause: Throwable? = null,
    val errorType: ErrorType = ErrorType.ServerError
) : Throwable(message, cause)
