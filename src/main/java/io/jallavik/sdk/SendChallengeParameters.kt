package io.jallavik.sdk

/** SendChallengeParameters are parameters of a challenge to be saved at middleware.
 */
data class SendChallengeParameters(
    /** The message of challenge */
    var message:String,
    /** playerIds must be set for players which should be challenged */
    var toPlayerIds:List<String>,
    /** Nicknames of the players which should be challenged */
    var toPlayerNicks:List<String>,
    /** Score a challenge player has to beat. */
    var scoreToBeat:String,
    /** gameSessionID must be set.*/
    var gamesessionid:String,
    /** Time limit until the challenge is set to be pending */
    var durationSeconds:Long
)
