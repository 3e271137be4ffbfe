/*
 * A Gson model of one challenge record inside ApiFoundChallenges. Its keys come in mixed styles
 * (PascalCase, upper snake case and camelCase), so @SerializedName alone ties each property to the
 * JSON. Every field is nullable and stays null when its key is absent. Numeric fields are boxed
 * Ints, so a missing score reads as null rather than 0.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A challenge addressed to the local player.
 */
class FindTomeChallenge {
    @SerializedName("ToPlayerIds")
    @Expose
    var toPlayerIds: List<String>? = null

    @SerializedName("ToPlayerNicks")
    @Expose
    var toPlayerNicks: List<String>? = null

    @SerializedName("BestScore")
    @Expose
    var bestScore: Int? = null

    @SerializedName("BestScorePlayerId")
    @Expose
    var bestScorePlayerId: String? = null

    @SerializedName("BestScorePlayerNick")
    @Expose
    var bestScorePlayerNick: String? = null

    @SerializedName("TotalAttempts")
    @Expose
    var totalAttempts: Int? = null

    /**
     * Unlike most neighbouring keys this one is camelCase, so renaming it to match them would
     * break parsing.
     */
    @SerializedName("durationSeconds")
    @Expose
    var durationSeconds: Int? = null

    /**
     * With element type Any, Gson fills these lists with whatever JSON values arrive, such as
     * strings, numbers as Double, or maps.
     */
    @SerializedName("IsDeletedWith")
    @Expose
    var isDeletedWith: List<Any>? = null

    @SerializedName("DeliveredTo")
    @Expose
    var deliveredTo: List<Any>? = null

    /**
     * Dates stay as raw strings here, as does ExpiryTime.
     */
    @SerializedName("DateRegistered")
    @Expose
    var dateRegistered: String? = null

    @SerializedName("CHALL_ID")
    @Expose
    var challid: String? = null

    @SerializedName("Message")
    @Expose
    var message: String? = null

    @SerializedName("FromNick")
    @Expose
    var fromNick: String? = null

    @SerializedName("scoreToBeat")
    @Expose
    var scoreToBeat: Int? = null

    @SerializedName("GAME_SESSION_ID")
    @Expose
    var gamesessionid: String? = null

    @SerializedName("deepLinkRef")
    @Expose
    var deepLinkRef: String? = null

    @SerializedName("rechallengeId")
    @Expose
    var rechallengeId: String? = null

    @SerializedName("FromId")
    @Expose
    var fromId: String? = null

    @SerializedName("AppId")
    @Expose
    var appId: String? = null

    @SerializedName("GameName")
    @Expose
    var gameName: String? = null

    @SerializedName("ExpiryTime")
    @Expose
    var expiryTime: String? = null

    @SerializedName("IsGlobalChallenge")
    @Expose
    var isGlobalChallenge: Boolean? = null
}
