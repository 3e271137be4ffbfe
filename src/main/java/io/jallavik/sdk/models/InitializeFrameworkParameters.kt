/*
 * Gathers the app, phone, player and device details into one Gson-mapped object, keyed by each
 * @SerializedName. The internal constructor reads ids and versions from the configuration. It asks
 * the phone manager for the phone id and the player manager for the local player. It then builds a
 * nested DeviceInformation from the same configuration and context. The empty constructor leaves
 * every field null, including device.
 */
package io.jallavik.sdk.models

import android.content.Context

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.Configuration
import io.jallavik.sdk.managers.PFIPhoneManager
import io.jallavik.sdk.managers.PFIPlayerManager

class InitializeFrameworkParameters {
    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("devId")
    @Expose
    var devId: String? = null

    @SerializedName("appId")
    @Expose
    var appId: String? = null

    @SerializedName("bundleIdentifier")
    @Expose
    var bundleIdentifier: String? = null

    @SerializedName("platform")
    @Expose
    var platform: String? = null

    @SerializedName("appVersion")
    @Expose
    var appVersion: String? = null

    @SerializedName("phoneId")
    @Expose
    var phoneId: String? = null

    @SerializedName("playerId")
    @Expose
    var playerId: String? = null

    @SerializedName("device")
    @Expose
    var device: DeviceInformation? = null

    constructor()
    internal constructor(config: Configuration, pfiPhoneManager: PFIPhoneManager, pfiPlayerManager: PFIPlayerManager, context: Context) {
        token = PFIConstants.TOKEN
        devId = config.devId
        appId = config.appId
        bundleIdentifier = config.bundleId
        platform = PFIConstants.PLATFORM
        appVersion = config.appVersion
        // The result of getPhoneId() is read without a null check, so a new phone id lookup is
        // made on each construction.
        phoneId = pfiPhoneManager.getPhoneId().phoneId
        // Stays null while localPlayer is null.
        playerId = pfiPlayerManager.localPlayer?.playerId
        // device is built from the same config and context each time.
        device = DeviceInformation(config, context)
    }

}
