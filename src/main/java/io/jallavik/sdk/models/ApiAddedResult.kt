/*
 * Reply body for the join calls; PFISessionManager counts only added == true as success.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiAddedResult {
    @SerializedName("added")
    @Expose
    var added: Boolean? = null
}
