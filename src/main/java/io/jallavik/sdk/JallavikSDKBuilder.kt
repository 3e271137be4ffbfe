/*
 * Collects SDK settings through chained setters, then build reads the app's manifest meta-data,
 * fills in any key or developer id that was not set explicitly, checks that the required values
 * are present, and passes a PFIInitializationParameters object and the callback to
 * PFISDKJallavik.with. The setters must be called before build. Explicit values win over manifest
 * values, and the API url comes only from the manifest.
 */
package io.jallavik.sdk

import android.app.Application
import android.content.pm.PackageManager
import io.jallavik.sdk.config.PFIInitializationParameters
import io.jallavik.sdk.device.SensorType

class JallavikSDKBuilder {

    /**
     * The key and the developer id stay null until they are set here or filled from manifest
     * meta-data in build, which throws if either is still null after that.
     */
    private var applicationKey: String? = null
    private var developerId: String? = null
    private var callback: PFICallback? = null
    private var enableLogging = false
    private var isMultiSensorMode = false

    fun addApplicationKey(applicationKey: String) : JallavikSDKBuilder {
        this.applicationKey = applicationKey
        return this
    }

    fun addDeveloperId(developerId: String) : JallavikSDKBuilder {
        this.developerId = developerId
        return this
    }

    fun addCallback(callback: PFICallback) : JallavikSDKBuilder {
        this.callback = callback
        return this
    }

    fun enableLogging(enableLogging: Boolean) : JallavikSDKBuilder {
        this.enableLogging = enableLogging
        return this
    }

    fun enableMultiSensorMode(enable: Boolean) : JallavikSDKBuilder {
        this.isMultiSensorMode = enable
        return this
    }

    /**
     * Returns nothing: success or failure arrives later through the callback. Required values are
     * checked in order (api url, key, developer id, callback), and the first missing one throws
     * IllegalArgumentException.
     */
    fun build(application: Application, sensorType: SensorType) {

        val packageName = application.packageName
        val ai = application.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)

        val metaData = ai?.metaData
        val applicationKeyFromManifest = metaData?.getString("io.jallavik.sdk.applicationKey")
        val developerIdFromManifest = metaData?.getString("io.jallavik.sdk.developerId")
        val apiUrlFromManifest = metaData?.getString("io.jallavik.sdk.apiUrl")

        // The api url has no setter, so a null, empty or whitespace-only manifest value stops
        // build before any other check.
        if (apiUrlFromManifest.isNullOrBlank()) {
            throw IllegalArgumentException("You need to provide non empty api url. " +
                    "Add meta-data to your Manifest file. name=<io.jallavik.sdk.apiUrl>")
        }

        // The manifest only fills a null field, so an explicit value is kept even when the
        // manifest has one too.
        if (this.applicationKey == null) {
            applicationKey = applicationKeyFromManifest
        }

        if (this.developerId == null) {
            this.developerId = developerIdFromManifest
        }

        val applicationKey = this.applicationKey
                ?: throw IllegalArgumentException("ApplicationKey is not initialized")
        val developerId = this.developerId
                ?: throw IllegalArgumentException("DeveloperId is not initialized")

        val callback = this.callback
                ?: throw IllegalArgumentException("Callback is not initialized")

        // The version name falls back to an empty string when it is null or the package lookup
        // fails, so build never fails on it.
        val versionName = try {
            application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }

        val sdkParameters = PFIInitializationParameters(applicationKey, developerId, packageName, versionName,
                apiUrl= apiUrlFromManifest, sensorType = sensorType, enableLogging = this.enableLogging,
                isMultiSensorMode = this.isMultiSensorMode)

        PFISDKJallavik.with(application, sdkParameters, callback)
    }

}
