/*
 * A Gson model of the server's session record, read by createGameSession and handed to the
 * GameSession constructor. Its JSON keys mix PascalCase, upper snake case and underscore-prefixed
 * names. Each property's @SerializedName, not its Kotlin name, must therefore match the server.
 * Every field is nullable and stays null when its key is missing.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A game session as the server created it.
 */
class CreateGameSessionResult {
    @SerializedName("HasStarted")
    @Expose
    var hasStarted: Boolean? = null

    @SerializedName("HasEnded")
    @Expose
    var hasEnded: Boolean? = null

    @SerializedName("IsTimedOut")
    @Expose
    var isTimedOut: Boolean? = null

    @SerializedName("ServerHostName")
    @Expose
    var serverHostName: String? = null

    @SerializedName("TakesAudience")
    @Expose
    var takesAudience: Boolean? = null

    /**
     * _id and GAME_SESSION_ID are separate keys, each kept in its own property.
     */
    @SerializedName("_id")
    @Expose
    var id: String? = null

    /**
     * The creation time is kept as the raw string from the reply, with no parsing.
     */
    @SerializedName("CreationTime")
    @Expose
    var creationTime: String? = null

    @SerializedName("GAME_SESSION_ID")
    @Expose
    var gamesessionid: String? = null

    @SerializedName("APP_ID")
    @Expose
    var appid: String? = null

    @SerializedName("GAME_LOBBY_ID")
    @Expose
    var gamelobbyid: String? = null

    @SerializedName("CreatedByPlayerId")
    @Expose
    var createdByPlayerId: String? = null

    @SerializedName("CreatedByPlayerNick")
    @Expose
    var createdByPlayerNick: String? = null

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("__v")
    @Expose
    var v: Int? = null
}
