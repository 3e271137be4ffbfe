package io.jallavik.sdk.network

import io.jallavik.sdk.managers.PFIPhoneManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object NetworkClient {

    /**
     * Builds the backend service on apiUrl, which must end in "/". Once the phone has been
     * approved, every request carries its id in the "phoneId" header.
     */
    fun getApi(apiUrl: String, phoneManager: PFIPhoneManager): ApiServices {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val phoneId = phoneManager.getApprovedPhoneId()
                val request = if (phoneId.isEmpty()) chain.request()
                else chain.request().newBuilder().header("phoneId", phoneId).build()
                chain.proceed(request)
            }
            .build()

        return Retrofit.Builder()
            .baseUrl(apiUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiServices::class.java)
    }
}
