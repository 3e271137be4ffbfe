/*
 * Records one score for a player in a game configuration, together with the player's location, as
 * a Gson-mapped object keyed by each @SerializedName. The internal constructor takes the app and
 * player ids from the configuration. It takes the location from the SDK's current user location.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.PFISDKJallavik
import io.jallavik.sdk.config.PFIConfiguration

class Score {

    @SerializedName("APP_ID")
    @Expose
    var appId: String? = null
    @SerializedName("CONFIG_ID")
    @Expose
    var configId: String? = null
    @SerializedName("PLAYER_ID")
    @Expose
    var playerId: String? = null
    @SerializedName("score")
    @Expose
    var score: Int? = null
    @SerializedName("gametitle")
    @Expose
    var gametitle: String? = null
    @SerializedName("geoLon")
    @Expose
    var geoLon: Double? = null
    @SerializedName("geoLat")
    @Expose
    var geoLat: Double? = null

    constructor()

    internal constructor(configuration: PFIConfiguration, configId: String, score: Int, gameTitle: String) {
        appId = configuration.appId
        this.configId = configId
        playerId = configuration.player?.playerId
        this.score = score
        gametitle = gameTitle
        // Both coordinates are null when userLocation is null. userLocation is read twice, once
        // per coordinate.
        geoLon = PFISDKJallavik.userLocation?.longitude
        geoLat = PFISDKJallavik.userLocation?.latitude
    }
}
