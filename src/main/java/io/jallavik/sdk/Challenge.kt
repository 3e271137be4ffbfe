/*
 * Challenge holds one game challenge as an immutable Parcelable value. It is built either from a
 * FindTomeChallenge, with each null replaced by an empty string, zero, empty list or false, or
 * rebuilt from a Parcel. The Parcel carries no field names, so writeToParcel and the Parcel
 * constructor must keep the same field order. The helper methods compare stored ids with the
 * current player's id captured at construction, and secondsLeft turns the expiry timestamp into a
 * countdown.
 */
package io.jallavik.sdk

import android.os.Parcel
import android.os.Parcelable
import io.jallavik.sdk.common.PFIConstants
import io.jallavik.sdk.config.PFIPlayer
import io.jallavik.sdk.extentions.parseDate
import io.jallavik.sdk.models.FindTomeChallenge
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Challenge data
 */
@Suppress("unused")
data class Challenge(
    val toPlayerIds: List<String>,
    val toPlayerNicks: List<String>,
    val bestScore: Int,
    val bestScorePlayerId: String,
    val bestScorePlayerNick: String,
    val totalAttempts: Int,
    val durationSeconds: Int,
    val isDeletedWith: List<Any>,
    val deliveredTo: List<Any>,
    val dateRegistered: String,
    val id: String,
    val message: String,
    val fromNick: String,
    val scoreToBeat: Int,
    val gamesSessionId: String,
    val deepLinkRef: String,
    val reChallengeId: String,
    val fromId: String,
    val appId: String,
    val challId: String,
    val gameName: String,
    val expiryTime: String,
    val isGlobalChallenge: Boolean,
    private val currentPlayerId: String)
    : Parcelable {

    /**
     * Both id and challId are filled from challid, so they start out equal. A null player gives an
     * empty currentPlayerId, and the ownership checks then compare against that empty string.
     */
    internal constructor(findTomeChallenge: FindTomeChallenge, player: PFIPlayer?) : this(
        findTomeChallenge.toPlayerIds ?: emptyList(),
        findTomeChallenge.toPlayerNicks ?: emptyList(),
        findTomeChallenge.bestScore ?: 0,
        findTomeChallenge.bestScorePlayerId ?: "",
        findTomeChallenge.bestScorePlayerNick ?: "",
        findTomeChallenge.totalAttempts ?: 0,
        findTomeChallenge.durationSeconds ?: 0,
        findTomeChallenge.isDeletedWith ?: emptyList(),
        findTomeChallenge.deliveredTo ?: emptyList(),
        findTomeChallenge.dateRegistered ?: "",
        findTomeChallenge.challid ?: "",
        findTomeChallenge.message ?: "",
        findTomeChallenge.fromNick ?: "",
        findTomeChallenge.scoreToBeat ?: 0,
        findTomeChallenge.gamesessionid ?: "",
        findTomeChallenge.deepLinkRef ?: "",
        findTomeChallenge.rechallengeId ?: "",
        findTomeChallenge.fromId ?: "",
        findTomeChallenge.appId ?: "",
        findTomeChallenge.challid ?: "",
        findTomeChallenge.gameName ?: "",
        findTomeChallenge.expiryTime ?: "",
        findTomeChallenge.isGlobalChallenge ?: false,
        player?.playerId ?: ""
    )

    /**
     * Reads values in exactly the order writeToParcel writes them, and a null string or list
     * becomes an empty one. The boolean is stored as an int, so only 1 reads back as true.
     */
    constructor(source: Parcel) : this(
        source.createStringArrayList() ?: emptyList(),
        source.createStringArrayList() ?: emptyList(),
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt(),
        source.readInt(),
        ArrayList<Any>().also{ source.readList(it, Any::class.java.classLoader) },
        ArrayList<Any>().also{ source.readList(it, Any::class.java.classLoader) },
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt(),
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readString() ?: "",
        source.readInt() == 1,
        source.readString() ?: ""
    )

    /**
     * Zero declares that the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents() = 0

    /**
     * The write order must mirror the Parcel constructor's reads, so a new field must be added at
     * the same position in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(toPlayerIds)
        dest.writeStringList(toPlayerNicks)
        dest.writeInt(bestScore)
        dest.writeString(bestScorePlayerId)
        dest.writeString(bestScorePlayerNick)
        dest.writeInt(totalAttempts)
        dest.writeInt(durationSeconds)
        dest.writeList(isDeletedWith)
        dest.writeList(deliveredTo)
        dest.writeString(dateRegistered)
        dest.writeString(id)
        dest.writeString(message)
        dest.writeString(fromNick)
        dest.writeInt(scoreToBeat)
        dest.writeString(gamesSessionId)
        dest.writeString(deepLinkRef)
        dest.writeString(reChallengeId)
        dest.writeString(fromId)
        dest.writeString(appId)
        dest.writeString(challId)
        dest.writeString(gameName)
        dest.writeString(expiryTime)
        dest.writeInt(if (isGlobalChallenge) 1 else 0)
        dest.writeString(currentPlayerId)
    }

    /**
     * Returns the seconds left until the expiry time, never less than zero
     */
    fun secondsLeft(): Int {
        val now = Date()
        // Removes every "Z" before parsing with a pattern that has no time zone. If parsing
        // returns null, expiry falls back to the current time, which yields 0 seconds.
        val expiry = expiryTime.replace("Z", "")
                               .parseDate(PFIConstants.TIMESTAMP_PATTERN_NO_TIME_ZONE) ?: Date()

        val timeLeft = expiry.time - now.time
        // A past expiry gives a negative difference, which is clamped to 0. The conversion
        // truncates, so 90,500 ms left returns 90.
        return TimeUnit.MILLISECONDS.toSeconds(max(0L, timeLeft)).toInt()
    }

    /** Returns true if this challenge was started by the current player */
    fun isMyChallenge() = fromId == currentPlayerId

    /**
     * Compares only ids, so when bestScorePlayerId and currentPlayerId are both empty this also
     * returns true.
     */
    fun isBestScoreMine() = bestScorePlayerId == currentPlayerId

    /** When true, the current player is the one who is leading the game */
    fun isLeadingGame(): Boolean {
        // With no best score recorded yet, the challenge creator counts as leading; otherwise only
        // the holder of the best score does. For example, an empty bestScorePlayerId with fromId
        // equal to currentPlayerId returns true.
        return (bestScorePlayerId.isEmpty() && isMyChallenge())
                || bestScorePlayerId == currentPlayerId
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Challenge> {
            override fun createFromParcel(source: Parcel): Challenge {
                return Challenge(source)
            }
            // Returns an array filled with nulls of the requested size, which the framework fills
            // in afterwards.
            override fun newArray(size: Int): Array<Challenge?> = arrayOfNulls(size)
        }
    }
}
