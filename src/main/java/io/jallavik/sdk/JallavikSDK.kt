/*
 * Gives the app the validated configuration, the player, session, API and Bluetooth managers, and
 * a way to pass the device location in; updateUserLocation accepts null.
 */
package io.jallavik.sdk

import android.location.Location
import io.jallavik.sdk.bluetooth.PFIBluetoothManager
import io.jallavik.sdk.config.Configuration
import io.jallavik.sdk.managers.ApiManager
import io.jallavik.sdk.managers.PlayerManager
import io.jallavik.sdk.managers.SessionManager

/**
 * The SDK as the app sees it once PFICallback.onJallavikReady has handed it over.
 */
interface JallavikSDK {
    fun getConfiguration(): Configuration
    fun getPlayerManger(): PlayerManager
    fun getSessionManger(): SessionManager
    fun getApiManager(): ApiManager
    fun getBluetoothManager(): PFIBluetoothManager
    fun updateUserLocation(location: Location?)
}
