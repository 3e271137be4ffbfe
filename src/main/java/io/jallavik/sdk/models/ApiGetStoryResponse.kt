/*
 * Reply to a story lookup; getStory treats a null story as not found.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiGetStoryResponse {
    @SerializedName("story")
    @Expose
    var story: CreateStoryParams? = null
}
