package io.jallavik.sdk.extentions

/** The byte read unsigned, 0 to 255. */
internal fun Byte.toPositiveInt(): Int = toInt() and 0xFF
