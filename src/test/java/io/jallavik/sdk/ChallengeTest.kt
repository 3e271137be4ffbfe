/*
 * Checks Challenge and GameSession as plain values: both must survive a Parcel round trip
 * unchanged, and Challenge's secondsLeft, isMyChallenge and isLeadingGame are tried against chosen
 * ids and expiry times. The challenge helper fixes every field except the challenger id, the best
 * scorer's id, the expiry and the local player's id, which defaults to "me".
 */
package io.jallavik.sdk

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ChallengeTest {

    private fun challenge(fromId: String, bestId: String, expiry: String = "", me: String = "me") =
        Challenge(
            listOf("p2", "p3"), listOf("Two", "Three"), 42, bestId, "Best", 7, 60,
            listOf("p3"), listOf("p2"), "2024-01-02T03:04:05.000Z", "c1", "Beat this", "From",
            40, "gs1", "link", "c0", fromId, "app", "ch1", "Game", expiry, true, me
        )

    // secondsLeft drops the "Z" and reads the time as GMT
    private fun expiryIn(seconds: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(System.currentTimeMillis() + seconds * 1000))
    }

    /**
     * The read starts only after the position is reset to 0, because writing leaves it at the end;
     * recycling in finally happens even if write or read throws.
     */
    private fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        try {
            write(parcel)
            parcel.setDataPosition(0)
            return read(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun challengeAndGameSessionSurviveAParcel() {
        val challenge = challenge("other", "p2", expiryIn(60))
        assertEquals(
            challenge,
            roundTrip({ challenge.writeToParcel(it, 0) }, Challenge.CREATOR::createFromParcel)
        )
        val session = GameSession(
            true, false, true, "host", true, "id1", "2024-01-02", "gs1", "app", "lobby",
            "p1", "One", "Match", 3
        )
        assertEquals(
            session,
            roundTrip({ session.writeToParcel(it, 0) }, GameSession.CREATOR::createFromParcel)
        )
    }

    @Test
    fun secondsLeftCountsDownToExpiryAndStopsAtZero() {
        // Expiry 91 seconds ahead reads as about 90 once time has passed, within the 1.0 delta; a
        // past expiry and an empty one both give 0.
        assertEquals(90.0, challenge("a", "b", expiryIn(91)).secondsLeft().toDouble(), 1.0)
        assertEquals(0, challenge("a", "b", expiryIn(-60)).secondsLeft())
        assertEquals(0, challenge("a", "b", "").secondsLeft())
    }

    @Test
    fun leadingGoesToTheBestScorerOrTheChallengerWithoutOne() {
        // With no best scorer, the challenger leads, so "me" leads its own challenge; once "other"
        // is the best scorer it does not.
        val mine = challenge(fromId = "me", bestId = "")
        assertTrue(mine.isMyChallenge())
        assertTrue(mine.isLeadingGame())
        assertFalse(challenge(fromId = "me", bestId = "other").isLeadingGame())
        val theirs = challenge(fromId = "other", bestId = "")
        assertFalse(theirs.isMyChallenge())
        assertFalse(theirs.isLeadingGame())
        // Being the best scorer makes "me" lead someone else's challenge.
        assertTrue(challenge(fromId = "other", bestId = "me").isLeadingGame())
    }
}
