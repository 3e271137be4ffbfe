/*
 * An outer Gson wrapper; the found flag and the attempts sit one level down, in result.
 */
package io.jallavik.sdk.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiGetChallengeAttemptsResponse {
    @SerializedName("result")
    @Expose
    var result: ApiChallengeAttempts? = null
}
