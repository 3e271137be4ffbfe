/*
 * A Gson reply body holding one boolean, accepted, which stays null unless the JSON carries the
 * key.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AcceptFriendRequestCodeResponse {
    @SerializedName("accepted")
    @Expose
    var accepted: Boolean? = null
}
