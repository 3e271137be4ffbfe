/*
 * A generic Gson envelope for any reply that nests its payload under result.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiResultWrapper<T> {
    @SerializedName("result")
    @Expose
    var result: T? = null
}
