/*
 * Builds a request body that wraps a game session id in a GetStory object next to the shared
 * token; the init block sets both.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.jallavik.sdk.common.PFIConstants

internal class ApiGetStoryParameters(gamesessionid: String) {
    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("story")
    @Expose
    var story: GetStory? = null

    init {
        token = PFIConstants.TOKEN
        story = GetStory(gamesessionid)
    }

}
