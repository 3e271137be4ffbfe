/*
 * Gathers a snapshot of the device and app to be sent as JSON. The constructor reads the default
 * locale, the connectivity and telephony services, and the SDK's last known user location. It then
 * copies the app id, app version and phone id from the configuration. All of this work happens
 * once, at construction.
 */
package io.jallavik.sdk.models

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.PFISDKJallavik
import io.jallavik.sdk.config.Configuration

import java.util.Locale

class DeviceInformation {

    @SerializedName("model")
    @Expose
    var model: String? = null
    @SerializedName("osVersion")
    @Expose
    var osVersion: String? = null
    @SerializedName("language")
    @Expose
    var language: String? = null
    @SerializedName("region")
    @Expose
    var region: String? = null
    @SerializedName("wifiConnected")
    @Expose
    var wifiConnected: Boolean? = null
    @SerializedName("carrier")
    @Expose
    var carrier: String? = null
    @SerializedName("appId")
    @Expose
    var appId: String? = null
    @SerializedName("appVersion")
    @Expose
    var appVersion: String? = null
    @SerializedName("phoneId")
    @Expose
    var phoneId: String? = null

    /**
     * Silences lint's permission check for the connectivity and telephony calls below; the
     * annotation does not grant the permissions those calls need.
     */
    @SuppressLint("MissingPermission")
    constructor(pfiConfiguration : Configuration, context: Context){
        val locale = Locale.getDefault()
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val geocoder = Geocoder(context, locale)

        this.model = Build.MODEL
        this.osVersion = Build.VERSION.RELEASE
        this.language = locale.language
        // Any exception from reading the location or geocoding is swallowed and leaves region
        // null. Region is also null when no location is known or the geocoder returns no address.
        try {
            val userLocation = PFISDKJallavik.userLocation
            this.region = userLocation?.let {
                // Asks for at most one address, and firstOrNull turns an empty result into null.
                geocoder.getFromLocation(
                    userLocation.latitude,
                    userLocation.longitude,
                    1
                )
            }?.firstOrNull()?.countryName
        }
        catch (e: Exception)
        {
        }
        this.wifiConnected =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connMgr.getNetworkCapabilities(connMgr.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
        }
        // For versions lower than 23 the other mechanism should get used
        else {
            // Deprecated but available in older versions
            connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected ?: false
        }
        this.carrier = telephonyManager.networkOperatorName
        this.appId = pfiConfiguration.appId
        this.appVersion = pfiConfiguration.appVersion
        this.phoneId = pfiConfiguration.phoneId
    }
}
