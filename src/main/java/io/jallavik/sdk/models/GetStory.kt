/*
 * A request body carrying one session id under GAME_SESSION_ID, set from the non-null constructor
 * argument.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetStory(gamesessionid: String) {
    @SerializedName("GAME_SESSION_ID")
    @Expose
    var gamesessionid: String? = gamesessionid
}
