/*
 * Reply to story creation; only saved == true counts as success.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiCreateStoryResponse {
    @SerializedName("saved")
    @Expose
    var saved: Boolean? = null
}
