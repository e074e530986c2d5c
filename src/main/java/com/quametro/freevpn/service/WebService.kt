/*
 * Declares the two GET calls Retrofit builds relative to its base URL: api returns the list of API
 * URLs, and config returns the app config. Each query parameter becomes a query-string field. Both
 * calls return the raw body, which the caller decrypts.
 */
package com.quametro.freevpn.service

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** The backend; it answers encrypted text (Libv2ray.decrypt). */
interface WebService {
    @GET("api")
    fun getApi(): Call<ResponseBody>

    @GET("config")
    fun getAppConfig(
        @Query("user_id") userId: String,
        @Query("value") value: String,
        @Query("version") version: String,
        @Query("code") code: String,
        @Query("package") packageName: String
    ): Call<ResponseBody>
}
