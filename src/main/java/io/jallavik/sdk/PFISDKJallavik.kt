/*
 * Keeps one process-wide SDK instance that owns the phone, firmware, player, session, API and
 * Bluetooth managers. Each call to with first stores apiUrl and sensorType in the companion and
 * then validates the app with the server. handleValidationResult checks the answer, stores
 * firmware, player and clock data, caches the result and reports through the callback. If the
 * request fails outright, a cached result up to 30 days old is used instead.
 */
package io.jallavik.sdk

import android.app.Application
import android.app.backup.BackupManager
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.location.Location
import com.google.gson.Gson
import io.jallavik.sdk.bluetooth.PFIBluetoothManager
import io.jallavik.sdk.bluetooth.PFIBluetoothManagerImpl
import io.jallavik.sdk.common.GameTime
import io.jallavik.sdk.common.Logger
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.Configuration
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.config.PFIConfigurationCache
import io.jallavik.sdk.config.PFIInitializationParameters
import io.jallavik.sdk.config.PFIPlayer
import io.jallavik.sdk.config.PFIRecommendedFirmware
import io.jallavik.sdk.device.SensorType
import io.jallavik.sdk.errors.ErrorType
import io.jallavik.sdk.errors.JallavikThrowable
import io.jallavik.sdk.managers.ApiManager
import io.jallavik.sdk.managers.FirmwareManager
import io.jallavik.sdk.managers.PFIApiManager
import io.jallavik.sdk.managers.PFIPhoneManager
import io.jallavik.sdk.managers.PFIPlayerManager
import io.jallavik.sdk.managers.PFISessionManager
import io.jallavik.sdk.managers.PlayerManager
import io.jallavik.sdk.managers.SessionManager
import io.jallavik.sdk.models.InitializeFrameworkParameters
import io.jallavik.sdk.models.InitializeFrameworkResult
import io.jallavik.sdk.network.ApiServices
import io.jallavik.sdk.network.NetworkClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date
import java.util.concurrent.TimeUnit

class PFISDKJallavik private constructor(private val application: Application) : JallavikSDK {

    private val gson = Gson()
    /**
     * Created from the companion apiUrl on first use. The playerManager initializer reads
     * apiServices.value, so the client is built during construction and keeps the URL present at
     * that moment.
     */
    private val apiServices : Lazy<ApiServices> = lazy { NetworkClient.getApi(apiUrl, phoneManager) }

    private val phoneManager = PFIPhoneManager(application, gson)
    private val firmwareManager: FirmwareManager = FirmwareManager(application, gson)

    private val preferences: SharedPreferences = application.getSharedPreferences(PFIConstants.shared_preferences_file, MODE_PRIVATE)

    /**
     * Lazy, so sensorType, configuration and multiSensorMode are read when the Bluetooth manager
     * is first requested, not at construction; multiSensorMode is set only in initialize.
     */
    private val bluetoothManager: Lazy<PFIBluetoothManagerImpl> = lazy  {
        PFIBluetoothManagerImpl(application, firmwareManager, apiServices.value, sensorType, configuration, multiSensorMode)
    }

    private val playerManager = PFIPlayerManager(application, gson, apiServices.value, bluetoothManager)
    private val configuration = PFIConfiguration(phoneManager, playerManager)
    private val sessionManager : Lazy<SessionManager> = lazy { PFISessionManager(application, apiServices.value, configuration, playerManager) }
    private val myApiManager : Lazy<ApiManager> = lazy { PFIApiManager(apiServices.value, configuration, playerManager, application) }

    /**
     * One-shot listener: every outcome path calls it and then sets it to null, so any later
     * outcome finds nothing to notify until with supplies a new one.
     */
    private var callback: PFICallback? = null
    private var multiSensorMode: Boolean = false

    companion object {
        @Volatile private var instance: PFISDKJallavik? = null
        var userLocation: Location? = null
            private set

        private var apiUrl = ""
        private var sensorType : SensorType = SensorType.Ball


        /**
         * Double-checked locking: the second check inside the lock stops two threads from both
         * creating an instance, and once one exists, later application arguments are ignored.
         */
        private fun getInstance(application: Application): PFISDKJallavik =
            instance ?: synchronized(this) {
                instance ?: PFISDKJallavik(application).also { instance = it }
            }

        /**
         * Called from JallavikSDKBuilder.build. Each call re-runs initialize on the same instance,
         * which replaces the callback and validates again.
         */
        internal fun with(application: Application, pfiInitializationParameters: PFIInitializationParameters, callback: PFICallback) {
            apiUrl = pfiInitializationParameters.apiUrl
            sensorType = pfiInitializationParameters.sensorType

            getInstance(application).initialize(pfiInitializationParameters, callback)
        }
    }

    /**
     * configuration is created after playerManager and takes it as an argument, so the link back
     * from playerManager can only be made here, once both exist.
     */
    init {
        playerManager.setConfig(configuration)
    }

    override fun getConfiguration(): Configuration {
        return this.configuration
    }

    override fun getPlayerManger(): PlayerManager {
        return this.playerManager
    }

    override fun getSessionManger(): SessionManager {
        return this.sessionManager.value
    }

    override fun getApiManager(): ApiManager {
        return this.myApiManager.value
    }

    override fun getBluetoothManager(): PFIBluetoothManager {
        return this.bluetoothManager.value
    }

    override fun updateUserLocation(location: Location?) {
        userLocation = location
    }

    /**
     * Logging is set first so the Logger.d below follows the requested level, and configuration is
     * filled before frameworkParameters is built from it. The request is queued, so this returns
     * before any outcome.
     */
    private fun initialize(parameters: PFIInitializationParameters, callback: PFICallback) {
        Logger.setDebugLoggingEnabled(parameters.enableLogging)
        this.callback = callback

        this.configuration.copyFrom(parameters)
        this.multiSensorMode = parameters.isMultiSensorMode

        Logger.d("Initializing SKD with config [$parameters]")

        val frameworkParameters = InitializeFrameworkParameters(
                this.configuration,
                this.phoneManager,
                this.playerManager,
                this.application)

        this.apiServices.value.validateApplication(frameworkParameters)
                .enqueue(object : Callback<InitializeFrameworkResult?> {
                    override fun onResponse(call: Call<InitializeFrameworkResult?>, response: Response<InitializeFrameworkResult?>) {
                        // A non-success HTTP status counts as a rejection and is reported at once;
                        // only onFailure falls back to the cache.
                        if (response.isSuccessful) {
                            handleValidationResult(response.body())
                        } else {
                            val body = response.errorBody()
                            Logger.e("Sdk initialization failed, ${body?.toString()}")
                            this@PFISDKJallavik.callback?.onJallavikError(JallavikThrowable("Can't validate app", errorType = ErrorType.AppValidationError))
                            this@PFISDKJallavik.callback = null
                        }
                    }

                    override fun onFailure(call: Call<InitializeFrameworkResult?>, t: Throwable) {
                        // Reached when no HTTP response arrives; a cached result no older than 30
                        // days is processed as if it were fresh.
                        val validationResult = getCachedValidationResult()
                        if (validationResult != null) {
                            handleValidationResult(validationResult)
                        } else {
                            val message = t.message ?: PFIConstants.UNKNOWN_ERROR_MESSAGE
                            Logger.e(message, t)
                            this@PFISDKJallavik.callback?.onJallavikError(
                                JallavikThrowable(
                                    t.message,
                                    t,
                                    ErrorType.AppValidationError
                                )
                            )
                            this@PFISDKJallavik.callback = null
                        }
                    }
                })
    }

    private fun handleValidationResult(result : InitializeFrameworkResult?) {

        // A null result and a null isBlocked both count as blocked. The checks run blocked,
        // unknown app name, missing firmwares; the first two also clear the saved phone, the third
        // does not.
        val isBlocked = result?.isBlocked ?: true
        if (result == null || isBlocked) {
            this.phoneManager.savePhone(null)
            this.callback?.onJallavikError(JallavikThrowable("This app is blocked", errorType = ErrorType.AppIsBlocked))
            this.callback = null
            return
        }
        if (result.appName == "unknown")
        {
            this.phoneManager.savePhone(null)
            this.callback?.onJallavikError(JallavikThrowable("This app is unknown", errorType = ErrorType.AppValidationError))
            this.callback = null
            return
        }
        val firmwares = result.firmwares
        if (firmwares == null) {
            this.callback?.onJallavikError(JallavikThrowable("This app doesn't have firmware information's", errorType = ErrorType.AppValidationError))
            this.callback = null
            return
        }

        val compatibleFirmwares = firmwares.compatible
        val recommendedFirmware = firmwares.recommended
        val version = recommendedFirmware?.version
        val size = recommendedFirmware?.size
        val url = recommendedFirmware?.url
        // A recommendation is saved only when version, size and url are all present, otherwise
        // none is written; the compatible list is always saved, with null stored as an empty list.
        if (version != null && size != null && url != null) {
            firmwareManager.saveRecommendedFirmwareVersion(PFIRecommendedFirmware(version, size, url))
        }
        firmwareManager.saveCompatibleFirmwareVersions(compatibleFirmwares ?: emptyList())

        val playerId = result.playerId
        if (playerId != null){
            // An existing local player keeps its name and avatar and takes only the new id;
            // without one, the defaults match Player's FindApiPlayer constructor.
            val oldPlayer = this.playerManager.localPlayer ?: PFIPlayer(playerId, "PLAYER", "default")
            this.playerManager.savePlayer(oldPlayer.copy(playerId = playerId))
        }

        val serverTime = result.serverTime ?: Date().time
        GameTime.sync(serverTime)

        // Backup notice and cache write come before onJallavikReady. On the offline path the
        // cached result is stored again with a new timestamp, restarting its 30-day window.
        notifyBackupManager()
        cacheValidationResult(result)
        this.callback?.onJallavikReady(this)
        this.callback = null
    }

    private fun cacheValidationResult(result: InitializeFrameworkResult) {

        val editor = this.preferences.edit()
        val validationCache = PFIConfigurationCache(Date().time, result)
        val json = gson.toJson(validationCache)
        editor.putString(PFIConstants.app_validation_key, json)
        editor.apply()
    }

    private fun getCachedValidationResult(): InitializeFrameworkResult? {

        val key = PFIConstants.app_validation_key
        // The empty default sends a missing entry down the same null return as an empty one.
        val json = this.preferences.getString(key, "")
        if (json.isNullOrEmpty()) {
            return null
        }

        val validationCache = gson.fromJson(json, PFIConfigurationCache::class.java)
        // elapsedMillis also advances serverTime: 1,000,000 cached 5,000 ms ago becomes 1,005,000.
        // The object is freshly parsed, so the stored JSON keeps its old values.
        val elapsedMillis = Date().time - validationCache.lastSuccessValidation
        // toDays truncates, so 30 days and 23 hours gives 30 and the cache is still used, while 31
        // days returns null.
        val elapsedDays = TimeUnit.MILLISECONDS.toDays(elapsedMillis)
        if (elapsedDays > 30) {
            return null
        }

        // The server's clock has run on since the result was cached, so its time moves on too.
        return validationCache.initializeFrameworkResult.apply { serverTime = serverTime?.plus(elapsedMillis) }
    }

    private fun notifyBackupManager() {
        // A backup failure is only logged, so validation still reaches onJallavikReady.
        try {
            // dataChanged tells Android's backup service that app data changed, so it may schedule
            // a backup.
            val backupManager = BackupManager(application)
            backupManager.dataChanged()
        } catch (e: Exception) {
            Logger.e(e.message ?: "", e)
        }

    }

}
