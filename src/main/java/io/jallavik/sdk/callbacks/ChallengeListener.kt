/*
 * Receives the list of Challenge objects on success, or a JallavikThrowable.
 */
package io.jallavik.sdk.callbacks

import io.jallavik.sdk.Challenge
import io.jallavik.sdk.errors.JallavikThrowable

interface ChallengeListener {
    fun onChallengeToMeSuccess(challenges: List<Challenge>)
    fun onChallengeToMeError(error: JallavikThrowable)
}
