/*
 * Exposes the validated app's identifiers read-only, handed out through
 * JallavikSDK.getConfiguration.
 */
package io.jallavik.sdk.config

/** The app's identity as validated by the backend. */
interface Configuration {
    val devId: String
    val appId: String
    val bundleId: String
    val appVersion: String
    val phoneId: String
}
