/*
 * Builds the Retrofit implementation of ApiServices that the managers use for every server call.
 */
package io.jallavik.sdk.network

import io.jallavik.sdk.managers.PFIPhoneManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object NetworkClient {

    /** Builds the backend service on apiUrl, which must end in "/". */
    fun getApi(apiUrl: String, phoneManager: PFIPhoneManager): ApiServices {
        // Each call creates a fresh OkHttpClient with its own connection pool.
        // GsonConverterFactory.create() uses a default Gson, which ignores the models' @Expose
        // marks and leaves null fields out of request JSON.
        return Retrofit.Builder()
            .baseUrl(apiUrl)
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiServices::class.java)
    }
}
