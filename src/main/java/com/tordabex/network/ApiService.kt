/*
 * Declares the backend's HTTP endpoints as Retrofit suspend functions, which ApiConnector turns
 * into a live service. Each method forwards its Authorization argument as given, so callers must
 * pass the complete header value. Some calls, such as the tariff, server and locale lookups, send
 * no Authorization header at all. Request bodies are loose maps that Gson serializes. A function
 * with no declared return type ignores the response body and only fails on error.
 */
package com.tordabex.network

import com.tordabex.network.dto.BonusTariffObject
import com.tordabex.network.dto.EmailConfirmationObject
import com.tordabex.network.dto.InfoScreenResponse
import com.tordabex.network.dto.NotificationDTO
import com.tordabex.network.dto.PackageObject
import com.tordabex.network.dto.PageResponse
import com.tordabex.network.dto.QrAuthStartResponse
import com.tordabex.network.dto.ServerObject
import com.tordabex.network.dto.ServersResponse
import com.tordabex.network.dto.TokenResponse
import com.tordabex.network.dto.UserDeviceDTO
import com.tordabex.network.dto.UserObject
import com.tordabex.network.dto.UserSubscriptionObject
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every path starts with a slash, so Retrofit resolves it against the host root. Any path segment
 * in the configured base URL is therefore dropped.
 */
interface ApiService {

  @POST("/api/v1/error-report/")
  suspend fun sendErrorReport(@Body sendLog: Map<String, @JvmSuppressWildcards Any>, @Header("Authorization") token: String, @Header("X-DEVICE") deviceOs: String = "ANDROID")

  @GET("/api/v1/info-screen/")
  suspend fun getInfoScreens(@Header("X-LOCALIZATION") localization: String, @Header("Authorization") token: String): List<InfoScreenResponse>

  @POST("/api/v1/info-screen/view")
  suspend fun viewInfoScreen(@Header("Authorization") token: String, @Body viewData: Map<String, @JvmSuppressWildcards Any>)

  @DELETE("/api/v1/user/devices/detach/{id}")
  suspend fun detachDevice(@Header("Authorization") token: String, @Path("id") id: String)

  @POST("/api/v1/user/devices/set-primary/{id}")
  suspend fun setPrimary(@Header("Authorization") token: String, @Path("id") id: String)

  @GET("/api/v1/user/devices")
  suspend fun getDevices(@Header("Authorization") token: String): List<UserDeviceDTO>

  /// Notifications
  @GET("/api/v1/notifications/no-viewed")
  suspend fun getNotViewedNotificationsCount(@Header("Authorization") token: String): Int

  /**
   * A null locale leaves the language query parameter out. page and pageSize are sent exactly as
   * given, with no bounds check here.
   */
  @GET("/api/v1/notifications/")
  suspend fun getNotifications(
    @Query("page") page: Int,
    @Query("pageSize") pageSize: Int,
    @Header("Authorization") token: String,
    @Query("language") locale: String?,
  ): PageResponse<NotificationDTO>

  /**
   * Marking a notification as viewed is a GET request. When the token is null, Retrofit leaves out
   * the Authorization header rather than sending an empty one.
   */
  @GET("/api/v1/notifications/view/{id}")
  suspend fun viewNotification(@Path("id") id: String, @Header("Authorization") token: String?)

  /// Assistant
  @POST("/api/v1/assistant/not-viewed-count")
  suspend fun getUnviewedMessagesCount(@Header("Authorization") token: String): Int

  @POST("/api/v1/assistant/view-message/{message}")
  suspend fun viewMessage(@Header("Authorization") token: String, @Path("message") messageId: String)

  /// Subscription
  @GET("/api/v1/subscription/")
  suspend fun getSubscription(@Header("Authorization") token: String): UserSubscriptionObject

  @POST("/api/v1/subscription/activate-trial")
  suspend fun startTrial(@Header("Authorization") token: String): UserSubscriptionObject

  /**
   * No Authorization header is sent; the email goes in the query instead. The String result is the
   * raw response body from the scalars converter. A null promo or tariffId is left out of the
   * query.
   */
  @GET("/api/v2/billing/robokassa/payment-url")
  suspend fun createRobokassaPaymentLink(
    @Query("email") email: String,
    @Query("promo") promoCode: String?,
    @Query("tariffId") tariffId: String?
  ): String

  /**
   * Here token is a path segment that Retrofit URL-encodes, and it is not the Authorization value.
   * The app's own credential travels as accessToken in the header.
   */
  @POST("/api/v1/billing/google-pay/validate/{token}")
  suspend fun validateGooglePaySub(@Path("token") token: String, @Header("Authorization") accessToken: String)

  @POST("/api/v1/billing/google-pay/product/validate/{token}")
  suspend fun validateGooglePayPurchase(@Path("token") token: String, @Query("productId") productId: String, @Header("Authorization") accessToken: String)

  /// Tariffs
  @GET("/api/v1/tariff/")
  suspend fun getTariffs(@Header("X-LOCALIZATION") localization: String): List<PackageObject>

  @GET("/api/v2/tariff/new-bonus")
  suspend fun getBonusTariffs(@Header("X-LOCALIZATION") localization: String): List<BonusTariffObject>

  @POST("/api/v2/tariff/buy-bonus")
  suspend fun buyByBalance(@Header("Authorization") token: String, @Body buyByBalanceForm: Map<String, @JvmSuppressWildcards Any>)

  /// User
  @GET("/api/v1/user/me/")
  suspend fun getMe(@Header("Authorization") token: String): UserObject

  /**
   * The Boolean result, like the Int counters above, is parsed from the plain response body by the
   * scalars converter, not by Gson.
   */
  @PATCH("/api/v1/user/fetch-data/")
  suspend fun updateFetchData(@Header("Authorization") token: String, @Body data: Map<String, @JvmSuppressWildcards Any>): Boolean

  @POST("/api/v1/auth/google/")
  suspend fun registerGoogle(@Body registrationDTO: Map<String, @JvmSuppressWildcards Any?>, @Header("X-DEVICE") xDevice: String = "ANDROID"): TokenResponse

  @GET("/api/v1/server/connect/free/")
  suspend fun freePreconnect(@Header("Authorization") token: String): Unit

  @DELETE("/api/v1/user/")
  suspend fun removeUser(@Header("Authorization") token: String)

  @POST("/api/v1/user/clean-devices/")
  suspend fun resetDevices(@Body deviceData: Map<String, @JvmSuppressWildcards Any?>, @Header("Authorization") token: String)

  @POST("/api/v1/user/token/")
  suspend fun attachToken(@Body pushNotificationToken: Map<String, @JvmSuppressWildcards Any?>, @Header("Authorization") token: String)

  @GET("/api/v1/system/locales")
  suspend fun getLocales(): List<String>

  /**
   * This call is unauthenticated. The caller-supplied IP is sent as the ip query parameter.
   */
  @GET("/api/v3/server/")
  suspend fun getServers(@Query("ip") currentIp: String): ServersResponse

  /**
   * A null serverCountry omits the country parameter. free is always sent, as true or false.
   */
  @GET("/api/v2/server/server-for-connect")
  suspend fun getServerForConnect(@Query("country") serverCountry: String?, @Query("free") free: Boolean): ServerObject

  @POST("/api/v1/user/cancel-sub")
  suspend fun cancelSub(@Header("Authorization") token: String): Boolean

  /// Email
  @POST("/api/v1/auth/email/")
  suspend fun registerEmail(@Body registrationDTO: Map<String, @JvmSuppressWildcards Any?>, @Header("X-DEVICE") xDevice: String = "ANDROID"): TokenResponse

  /**
   * The request is identified by the X-DEVICE-ID header, not by Authorization.
   */
  @POST("/api/v1/auth/email-confirmation/start/")
  suspend fun startEmailConfirmation(@Header("X-DEVICE-ID") deviceId: String, @Body registrationDTO: Map<String, @JvmSuppressWildcards Any?>): EmailConfirmationObject

  @POST("/api/v1/auth/email-confirmation/submit/")
  suspend fun submitEmailConfirmation(@Body registrationDTO: Map<String, @JvmSuppressWildcards Any?>): EmailConfirmationObject

  @POST("/api/v1/user/activate-promocode/")
  suspend fun activatePromo(@Body promoDto: Map<String, @JvmSuppressWildcards Any?>, @Header("Authorization") token: String)

  @POST("/api/v1/system/init-application")
  suspend fun initApplication(@Body init: Map<String, @JvmSuppressWildcards Any>, @Header("Authorization") token: String)

  /// QR Auth
  @POST("/api/v1/auth/qr/start")
  suspend fun startQrAuth(@Body auth: Map<String, @JvmSuppressWildcards Any?>): QrAuthStartResponse

  @POST("/api/v1/user/submit-qr-auth/")
  suspend fun submitQrAuth(@Body qrAuth: Map<String, @JvmSuppressWildcards Any?>, @Header("Authorization") token: String)

  /**
   * startQrAuth and checkQrAuth send no Authorization header, while submitQrAuth does. Of the
   * three, only checkQrAuth returns a TokenResponse.
   */
  @POST("/api/v1/auth/qr/check")
  suspend fun checkQrAuth(@Body qrAuth: Map<String, @JvmSuppressWildcards Any?>): TokenResponse
}
