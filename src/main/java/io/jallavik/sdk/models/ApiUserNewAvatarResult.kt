/*
 * A Gson reply with one boolean under result, which stays null when the key is absent.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiUserNewAvatarResult {
    @SerializedName("result")
    @Expose
    var result: Boolean? = null
}
