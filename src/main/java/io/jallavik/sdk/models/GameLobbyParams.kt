/*
 * Holds the fields of a game lobby as a Gson-mapped object, with JSON keys set by each
 * @SerializedName, which mix upper-case and camel-case names. The empty constructor leaves every
 * field null. The internal constructor fills them from the configuration, the given nickname and
 * sensor id, the platform constant and the SDK's current user location.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.PFISDKJallavik
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIConfiguration

class GameLobbyParams {

    @SerializedName("APP_ID")
    @Expose
    var appid: String? = null

    @SerializedName("GAME_LOBBY_ID")
    @Expose
    var gamelobbyid: String? = null

    @SerializedName("ServerHostName")
    @Expose
    var serverHostName: String? = null

    @SerializedName("SENSOR_ID")
    @Expose
    var sensorid: String? = null

    @SerializedName("HostPlayerNickname")
    @Expose
    var hostPlayerNickname: String? = null

    @SerializedName("HostPlayerId")
    @Expose
    var hostPlayerId: String? = null

    @SerializedName("platform")
    @Expose
    var platform: String? = null

    @SerializedName("geoLon")
    @Expose
    var geoLon: Double? = null

    @SerializedName("geoLat")
    @Expose
    var geoLat: Double? = null

    constructor()

    /**
     * Only the host's own data is filled here. hostPlayerId is null when configuration.player is
     * null, while appid and the platform are still set.
     */
    internal constructor(configuration: PFIConfiguration, playerNickname: String, sensorId: String) {
        appid = configuration.appId
        gamelobbyid = "must-be-obtained-from-server"
        serverHostName = "must-be-obtained-from-server"
        sensorid = sensorId
        hostPlayerNickname = playerNickname
        hostPlayerId = configuration.player?.playerId
        platform = PFIConstants.PLATFORM
        // The location is read separately for each coordinate. Both stay null when
        // userLocation is null.
        geoLon = PFISDKJallavik.userLocation?.longitude
        geoLat = PFISDKJallavik.userLocation?.latitude
    }
}
