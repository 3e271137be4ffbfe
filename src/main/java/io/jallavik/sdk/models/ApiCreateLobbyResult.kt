/*
 * A wrapper whose gameLobby must be non-null for createLobby to report success.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiCreateLobbyResult {
    @SerializedName("gameLobby")
    @Expose
    var gameLobby: GameLobbyParams? = null
}
