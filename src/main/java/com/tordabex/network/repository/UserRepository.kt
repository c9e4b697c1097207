/*
 * Declares account operations as suspend functions, so callers must invoke them from a coroutine.
 * Most take a token string beside untyped parameter maps whose keys the types do not fix.
 * registerGoogle, registerEmail and checkQrAuth return a TokenResponse, while
 * startEmailConfirmation and startQrAuth return intermediate models.
 */
package com.tordabex.network.repository

import com.tordabex.model.BonusTariff
import com.tordabex.model.EmailConfirmation
import com.tordabex.model.InfoScreen
import com.tordabex.model.Notification
import com.tordabex.model.QrAuthStart
import com.tordabex.model.User
import com.tordabex.model.UserDevice
import com.tordabex.model.UserSubscription
import com.tordabex.network.dto.PageResponse
import com.tordabex.network.dto.TokenResponse

interface UserRepository {
    suspend fun getMe(token: String): User
    suspend fun registerGoogle(param: Map<String, Any>, platform: String): TokenResponse
    suspend fun registerEmail(param: Map<String, Any>, platform: String): TokenResponse
    suspend fun removeUser(token: String)
    suspend fun getSubscription(token: String): UserSubscription
    /**
     * The name is fully qualified because Kotlin imports java.lang.* by default, so a bare Package
     * would resolve to java.lang.Package instead of the model class.
     */
    suspend fun getTariffs(): List<com.tordabex.model.Package>
    suspend fun validateGooglePaySub(token: String, accessToken: String)
    suspend fun validateGooglePayPurchase(token: String, productId: String, accessToken: String)
    suspend fun activatePromo(param: Map<String, Any>, token: String)
    suspend fun getDevices(token: String): List<UserDevice>
    suspend fun detachDevice(token: String, deviceId: String)
    suspend fun setPrimary(token: String, deviceId: String)
    /**
     * Unlike most members, the three notification calls accept a null token, and paging is set by
     * page and pageSize.
     */
    suspend fun getNotifications(token: String?, page: Int, pageSize: Int): PageResponse<Notification>
    suspend fun viewNotification(token: String?, notificationId: String)
    suspend fun getNotViewedNotificationsCount(token: String?): Int
    suspend fun getInfoScreens(token: String, localization: String): List<InfoScreen>
    suspend fun viewInfoScreen(token: String, param: Map<String, Any>)
    suspend fun updateFetchData(token: String, param: Map<String, Any>)
    suspend fun cancelSub(token: String): Boolean
    suspend fun cleanDevices(param: Map<String, Any>, token: String)
    suspend fun attachToken(data: Map<String, Any>, token: String)
    suspend fun startTrial(token: String): UserSubscription
    /**
     * startEmailConfirmation is keyed by deviceId and takes no token, and submitEmailConfirmation
     * takes only the parameter map. Both return an EmailConfirmation.
     */
    suspend fun startEmailConfirmation(deviceId: String, param: Map<String, Any>): EmailConfirmation
    suspend fun submitEmailConfirmation(param: Map<String, Any>): EmailConfirmation
    suspend fun getUnreadMessages(token: String): Int
    suspend fun readMessage(token: String, messageId: String)

    // QR auth
    suspend fun startQrAuth(data: Map<String, Any>): QrAuthStart
    /**
     * checkQrAuth needs no token and yields a TokenResponse, whereas submitQrAuth requires one.
     */
    suspend fun checkQrAuth(body: Map<String, Any>): TokenResponse
    suspend fun submitQrAuth(param: Map<String, Any>, token: String)

    // ROBOKASSA
    suspend fun createRobokassaPaymentLink(email: String, promo: String, tariffId: String): String

    /**
     * Like getTariffs, getBonusTariffs needs no token, while buyByBalance pairs a token with an
     * untyped parameter map.
     */
    suspend fun getBonusTariffs(): List<BonusTariff>
    suspend fun buyByBalance(token: String, param: Map<String, Any>)
}
