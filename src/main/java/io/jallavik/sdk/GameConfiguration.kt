package io.jallavik.sdk

/** The configuration of a game, stored with a session as its story. */
data class GameConfiguration(val name: String, val description: String, val configJson: String)
