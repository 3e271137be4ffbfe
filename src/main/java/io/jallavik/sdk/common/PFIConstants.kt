/*
 * Holds fixed strings for the SDK: the platform name, preference keys, a sensor address, an error
 * message and two timestamp patterns. Each key nests under the shared preferences file name at
 * compile time, so changing the prefix moves every stored key.
 */
package io.jallavik.sdk.common

internal object PFIConstants {

    // Placeholder token key bytes
    val TOKEN: String
        get() = String(byteArrayOf(80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82), Charsets.UTF_8)
    const val PLATFORM = "Android"

    const val sdk_id_prefix = "io.jallavik.sdk"

    /**
     * Resolves to io.jallavik.sdk.preferences; for example, the session key becomes
     * io.jallavik.sdk.preferences.session.
     */
    const val shared_preferences_file = "$sdk_id_prefix.preferences"

    const val phone_id_preferences_file = "$shared_preferences_file.phone.id"

    const val app_validation_key = "$shared_preferences_file.app.validation"

    const val sensors_cache_key = "$shared_preferences_file.sensors"

    const val lobby_cache_key = "$shared_preferences_file.lobby"

    const val session_cache_key = "$shared_preferences_file.session"

    const val OAD_SENSOR_ADDRESS = "0A D0 AD 0A D0 AD"

    const val UNKNOWN_ERROR_MESSAGE = "Unknown Error"

    const val TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    const val TIMESTAMP_PATTERN_NO_TIME_ZONE = "yyyy-MM-dd'T'HH:mm:ss.SSS"
}
