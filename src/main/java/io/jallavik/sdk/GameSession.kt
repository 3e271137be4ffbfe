/*
 * Holds one game session's state in mutable properties and carries it between Android components
 * as a Parcelable. An instance comes from a CreateGameSessionResult, where null fields get
 * defaults, or from a Parcel. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. Booleans travel as the ints 1 or 0.
 */
package io.jallavik.sdk

import android.os.Parcel
import android.os.Parcelable
import io.jallavik.sdk.models.CreateGameSessionResult

data class GameSession(
        var hasStarted: Boolean,
        var hasEnded: Boolean,
        var isTimedOut: Boolean,
        var serverHostName: String,
        var takesAudience: Boolean,
        var id: String,
        var creationTime: String,
        var gameSessionId: String,
        var appId: String,
        var gameLobbyId: String,
        var createdByPlayerId: String,
        var createdByPlayerNick: String,
        var name: String,
        var v: Int
) : Parcelable {
    /**
     * For null inputs, hasEnded and isTimedOut default to true, not false, so a result missing
     * them yields a session marked ended and timed out; strings become empty and v becomes 0.
     */
    constructor(createGameSessionResult: CreateGameSessionResult):
            this(
                    createGameSessionResult.hasStarted ?: false,
                    createGameSessionResult.hasEnded ?: true,
                    createGameSessionResult.isTimedOut ?: true,
                    createGameSessionResult.serverHostName ?: "",
                    createGameSessionResult.takesAudience ?: false,
                    createGameSessionResult.id ?: "",
                    createGameSessionResult.creationTime ?: "",
                    createGameSessionResult.gamesessionid ?: "",
                    createGameSessionResult.appid ?: "",
                    createGameSessionResult.gamelobbyid ?: "",
                    createGameSessionResult.createdByPlayerId ?: "",
                    createGameSessionResult.createdByPlayerNick ?: "",
                    createGameSessionResult.name ?: "",
                    createGameSessionResult.v ?: 0
            )

    /**
     * Reads must match writeToParcel's order exactly, because reordering or adding a field on one
     * side shifts every later value. Only 1 reads as true, and a null string becomes "".
     */
    constructor(source: Parcel) : this(
            1 == source.readInt(),
            1 == source.readInt(),
            1 == source.readInt(),
            source.readString() ?: "",
            1 == source.readInt(),
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readInt()
    )

    override fun describeContents() = 0

    /**
     * Each boolean is written as 1 when true and 0 when false, so hasStarted=true writes 1, which
     * the Parcel constructor reads back as true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            dest.writeInt((if (hasStarted) 1 else 0))
            dest.writeInt((if (hasEnded) 1 else 0))
            dest.writeInt((if (isTimedOut) 1 else 0))
            dest.writeString(serverHostName)
            dest.writeInt((if (takesAudience) 1 else 0))
            dest.writeString(id)
            dest.writeString(creationTime)
            dest.writeString(gameSessionId)
            dest.writeString(appId)
            dest.writeString(gameLobbyId)
            dest.writeString(createdByPlayerId)
            dest.writeString(createdByPlayerNick)
            dest.writeString(name)
            dest.writeInt(v)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GameSession> = object : Parcelable.Creator<GameSession> {
            override fun createFromParcel(source: Parcel): GameSession = GameSession(source)
            // The array holds only nulls, which the framework fills.
            override fun newArray(size: Int): Array<GameSession?> = arrayOfNulls(size)
        }
    }
}
