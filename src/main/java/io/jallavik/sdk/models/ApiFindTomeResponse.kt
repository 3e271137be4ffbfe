/*
 * An outer Gson wrapper; the found flag and the challenge list sit one level down, in result.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiFindTomeResponse {
    @SerializedName("result")
    @Expose
    var result: ApiFoundChallenges? = null
}
