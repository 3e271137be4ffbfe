/*
 * A wrapper whose gameSession must be non-null before createGameSession reports a created session.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiCreateGameSessionResult {
    @SerializedName("gameSession")
    @Expose
    var gameSession: CreateGameSessionResult? = null
}
