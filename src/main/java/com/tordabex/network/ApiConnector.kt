/*
 * Builds the Retrofit ApiService once and hands it out afterwards. initializeApiService works out
 * the server address and builds an OkHttp client and a Gson instance. It then creates the service
 * and sets isServiceInited. The service getter throws until that flag is set, so
 * initializeApiService must run before any API call.
 */
package com.tordabex.network

import com.google.gson.GsonBuilder
import com.tordabex.config.ConfigExtractor
import com.tordabex.config.RemoteConfig
import com.tordabex.util.ApiExceptionInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ApiConnector {

  private lateinit var apiService: ApiService
  var isServiceInited: Boolean = false
    private set

  val service: ApiService
    get() {
      if (isServiceInited) {
        return apiService
      } else {
        throw RuntimeException("Api service not done")
      }
    }

  fun initializeApiService() {
    // Fall back to the default server when the config cannot be read
    val config = try {
      ConfigExtractor().getConfig()
    } catch (e: Exception) {
      // Any exception from ConfigExtractor lands here. The address then comes from the
      // tordabex.api.url system property, or from the built-in default when that property is
      // unset.
      RemoteConfig(System.getProperty("tordabex.api.url", "https://api.service.example"))
    }

    // Build Retrofit service
    val okHttpClient = OkHttpClient.Builder()
      .readTimeout(30, TimeUnit.SECONDS)
      .writeTimeout(30, TimeUnit.SECONDS)
      .connectTimeout(30, TimeUnit.SECONDS)
      .addInterceptor(ApiExceptionInterceptor())
      .addInterceptor(HttpLoggingInterceptor())
      .build()

    val gson = GsonBuilder()
      .setLenient()
      .create()

    // Retrofit tries converter factories in the order they were added. Because scalars comes
    // first, String, Int and Boolean responses are read as plain text, and Gson handles maps and
    // DTOs. The lenient Gson also accepts slightly malformed JSON.
    apiService = Retrofit.Builder()
      .baseUrl(config.serverAddress)
      .addConverterFactory(ScalarsConverterFactory.create())
      .addConverterFactory(GsonConverterFactory.create(gson))
      .client(okHttpClient)
      .build()
      .create(ApiService::class.java)

    // The flag is set only after apiService is assigned, so the getter never reads an unassigned
    // lateinit. Calling this method again rebuilds the service and replaces the old one.
    isServiceInited = true
  }

}
