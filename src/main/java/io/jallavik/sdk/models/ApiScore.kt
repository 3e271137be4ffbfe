/*
 * A single nullable score; the score lists may also hold whole null ApiScore entries.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiScore {
    @SerializedName("score")
    @Expose
    var score: Int? = null
}
