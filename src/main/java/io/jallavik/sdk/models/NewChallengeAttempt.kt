/*
 * Records one attempt at a challenge as a Gson-mapped object. It copies the challenge's ids and
 * player lists, plus the playing player's id and nick.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.jallavik.sdk.Challenge
import io.jallavik.sdk.config.PFIPlayer

class NewChallengeAttempt {
    @SerializedName("challengeId")
    @Expose
    var challengeId: String? = null

    @SerializedName("score")
    @Expose
    var score: Int? = null

    @SerializedName("appId")
    @Expose
    var appId: String? = null

    @SerializedName("hostId")
    @Expose
    var hostId: String? = null

    @SerializedName("hostNick")
    @Expose
    var hostNick: String? = null

    @SerializedName("playerNicks")
    @Expose
    var playerNicks: List<String>? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("playerIds")
    @Expose
    var playerIds: List<String>? = null

    /**
     * player may be null. Then hostId and hostNick are null, and the message starts with an empty
     * name.
     */
    internal constructor(challenge: Challenge, player: PFIPlayer?, score: Int) {
        this.score = score
        challengeId = challenge.id
        appId = challenge.appId
        hostId = player?.playerId
        hostNick = player?.nickname
        playerNicks = challenge.toPlayerNicks
        // For example, nickname "kite", gameName "Golf" and score 42 give "kite played Golf and
        // got 42 points!". With no player it gives " played Golf and got 42 points!".
        message = String.format(
            "%s played %s and got %d points!", player?.nickname ?: "",
            challenge.gameName, score
        )
        playerIds = challenge.toPlayerIds
    }
}
