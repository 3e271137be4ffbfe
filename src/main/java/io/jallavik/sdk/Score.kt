package io.jallavik.sdk

/**
 * Score represents the score and rank to a certain member,
 * score would be the score for the rank
 */
data class Score(
    /* Score is the score to the rank */
    val score:Int,
    /* Rank is the rank above the score */
    val rank:Int
)
