/*
 * Wraps one phone id string, which PFIConfiguration reads as phoneId.
 */
package io.jallavik.sdk.config

internal data class PFIFPhone(val phoneId: String)
