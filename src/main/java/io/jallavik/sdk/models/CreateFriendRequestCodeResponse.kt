/*
 * A Gson model in which the code arrives under the JSON key consumable and stays null when that
 * key is absent.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The invitation code another player accepts.
 */
class CreateFriendRequestCodeResponse {
    @SerializedName("consumable")
    @Expose
    var consumable: String? = null
}
