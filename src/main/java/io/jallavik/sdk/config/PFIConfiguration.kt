/*
 * Holds the app identity values that copyFrom fills from the initialization parameters, and reads
 * the phone id and local player from the managers on each access. Until copyFrom runs, the four
 * identity fields are empty strings, and only copyFrom can change them.
 */
package io.jallavik.sdk.config

import io.jallavik.sdk.managers.PFIPhoneManager
import io.jallavik.sdk.managers.PFIPlayerManager

internal class PFIConfiguration(private val pfiPhoneManager: PFIPhoneManager,
        private val pfiPlayerManager: PFIPlayerManager) : Configuration {

    override var devId: String = ""
        private set

    override var appId: String = ""
        private set

    override var bundleId: String = ""
        private set

    override var appVersion: String = ""
        private set

    override val phoneId: String
        get() = pfiPhoneManager.getPhoneId().phoneId

    val player: PFIPlayer?
        get() = pfiPlayerManager.localPlayer

    /**
     * Maps bundleIdentifier to bundleId and version to appVersion; apiUrl, sensor type and both
     * flags are not kept here.
     */
    fun copyFrom(pfiInitializationParameters: PFIInitializationParameters) {
        devId = pfiInitializationParameters.devId
        appId = pfiInitializationParameters.appId
        bundleId = pfiInitializationParameters.bundleIdentifier
        appVersion = pfiInitializationParameters.version
    }
}
