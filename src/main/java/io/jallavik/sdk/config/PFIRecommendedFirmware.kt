/*
 * Immutable firmware version, size and url, compared by value.
 */
package io.jallavik.sdk.config

internal data class PFIRecommendedFirmware(val version: String, val size: Int, val url: String)
