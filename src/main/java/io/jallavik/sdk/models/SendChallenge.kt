/*
 * Builds the request body for sending a challenge. It takes the app id from the configuration and
 * the sender's id and nickname from the optional player. The message, recipients, score to beat,
 * session id and duration come from the challenge parameters. Gson writes each property under the
 * JSON key in its SerializedName annotation, so the mixed key casing must stay exactly as written.
 * All copying happens once, in init.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.SendChallengeParameters
import io.jallavik.sdk.config.PFIConfiguration
import io.jallavik.sdk.config.PFIPlayer

internal class SendChallenge(config: PFIConfiguration, params: SendChallengeParameters, player: PFIPlayer?) {

    @SerializedName("AppId")
    @Expose
    var appId: String?  = null

    @SerializedName("Message")
    @Expose
    var message: String? = null

    /**
     * These are the jallavik PlayerIDs
     */
    @SerializedName("ToPlayerIds")
    @Expose
    var toPlayerIds: List<String>? = null

    /**
     * These are the user nicknames, both ToPlayerIds and ToPlayerNick can be filled.
     */
    @SerializedName("ToPlayerNicks")
    @Expose
    var toPlayerNicks: List<String>? = null

    @SerializedName("FromId")
    @Expose
    var fromId: String? = null

    @SerializedName("FromNick")
    @Expose
    var fromNick: String? = null

    @SerializedName("scoreToBeat")
    @Expose
    var scoreToBeat: String? = null

    @SerializedName("GAME_SESSION_ID")
    @Expose
    var gamesessionid: String? = null

    @SerializedName("durationSeconds")
    @Expose
    var durationSeconds: Long? = null

    @SerializedName("deepLinkRef")
    @Expose
    var deepLinkRef: String? = null

    @SerializedName("rechallengeId")
    @Expose
    var rechallengeId: String? = null

    /**
     * deepLinkRef and rechallengeId are not assigned here, so they stay null unless a caller sets
     * them afterwards.
     */
    init {
        this.appId = config.appId
        this.message = params.message
        this.toPlayerIds= params.toPlayerIds
        this.toPlayerNicks= params.toPlayerNicks
        // With a null player, both sender fields stay null.
        this.fromId = player?.playerId
        this.fromNick = player?.nickname
        this.scoreToBeat = params.scoreToBeat
        this.gamesessionid = params.gamesessionid
        this.durationSeconds = params.durationSeconds
    }
}
