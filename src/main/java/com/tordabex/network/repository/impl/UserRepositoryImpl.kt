/*
 * Adapts the backend API to the UserRepository interface by forwarding each call to
 * apiConnector.service and converting the returned DTOs into app models with their fromDTO or
 * fromObject factories. The class holds no state apart from the injected connector, so calls can
 * run in any order and the repository adds no caching or retries. Errors from the service
 * propagate unchanged to the caller. Three methods choose a language code from the device locale
 * before calling the service, and each applies its own rule.
 */
package com.tordabex.network.repository.impl

import com.tordabex.model.BonusTariff
import com.tordabex.model.EmailConfirmation
import com.tordabex.model.InfoScreen
import com.tordabex.model.Notification
import com.tordabex.model.Package
import com.tordabex.model.QrAuthStart
import com.tordabex.model.User
import com.tordabex.model.UserDevice
import com.tordabex.model.UserSubscription
import com.tordabex.network.ApiConnector
import com.tordabex.network.dto.PageResponse
import com.tordabex.network.dto.TokenResponse
import com.tordabex.network.repository.UserRepository

import java.util.Locale

import javax.inject.Inject

class UserRepositoryImpl @Inject constructor() : UserRepository {
    /**
     * Field-injected, so the injector must fill it before any method runs; calling a method on an
     * instance built without injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var apiConnector: ApiConnector

    /**
     * Returns the service's TokenResponse as is, with no mapping step.
     */
    override suspend fun checkQrAuth(body: Map<String, Any>): TokenResponse {
        return apiConnector.service.checkQrAuth(body)
    }

    override suspend fun activatePromo(param: Map<String, Any>, token: String) {
        apiConnector.service.activatePromo(param, token)
    }

    override suspend fun getUnreadMessages(token: String): Int {
        return apiConnector.service.getUnviewedMessagesCount(token)
    }

    override suspend fun setPrimary(token: String, deviceId: String) {
        apiConnector.service.setPrimary(token, deviceId)
    }

    override suspend fun detachDevice(token: String, deviceId: String) {
        apiConnector.service.detachDevice(token, deviceId)
    }

    override suspend fun removeUser(token: String) {
        apiConnector.service.removeUser(token)
    }

    override suspend fun getDevices(token: String): List<UserDevice> {
        // The device order from the service is kept, and each element is mapped one to one.
        return apiConnector.service.getDevices(token).map { UserDevice.fromDTO(it) }
    }

    override suspend fun readMessage(token: String, messageId: String) {
        apiConnector.service.viewMessage(token, messageId)
    }

    override suspend fun startTrial(token: String): UserSubscription {
        return UserSubscription.fromObject(apiConnector.service.startTrial(token))
    }

    override suspend fun getNotifications(token: String?, page: Int, pageSize: Int): PageResponse<Notification> {
        // Uppercases the default locale's language and keeps it only when it is RU, EN or CH,
        // otherwise falls back to EN; for example "de" becomes "DE" and is sent as "EN".
        val language = Locale.getDefault().language.uppercase().let {
            if (it == "RU" || it == "EN" || it == "CH") it else "EN"
        }
        // A null token throws NullPointerException here, before any request is made. The page
        // metadata is copied unchanged while each item in data is converted, so the caller gets
        // the server's paging with model objects.
        return apiConnector.service.getNotifications(page, pageSize, token!!, language).let {
            PageResponse(
                page = it.page,
                pageCount = it.pageCount,
                totalElements = it.totalElements,
                data = it.data.map { Notification.fromDTO(it) }
            )
        }
    }

    override suspend fun viewNotification(token: String?, notificationId: String) {
        // The service takes the notification id first and the token second, which is the reverse
        // of this method's parameter order.
        apiConnector.service.viewNotification(notificationId, token!!)
    }

    override suspend fun getNotViewedNotificationsCount(token: String?): Int {
        return apiConnector.service.getNotViewedNotificationsCount(token!!)
    }

    override suspend fun cleanDevices(param: Map<String, Any>, token: String) {
        apiConnector.service.resetDevices(param, token)
    }

    override suspend fun submitQrAuth(param: Map<String, Any>, token: String) {
        apiConnector.service.submitQrAuth(param, token)
    }

    /**
     * Passes the service's Boolean straight through and does not interpret it.
     */
    override suspend fun cancelSub(token: String): Boolean {
        return apiConnector.service.cancelSub(token)
    }

    override suspend fun updateFetchData(token: String, param: Map<String, Any>) {
        apiConnector.service.updateFetchData(token, param)
    }

    override suspend fun attachToken(data: Map<String, Any>, token: String) {
        apiConnector.service.attachToken(data, token)
    }

    override suspend fun startQrAuth(data: Map<String, Any>): QrAuthStart {
        return QrAuthStart.fromObject(apiConnector.service.startQrAuth(data))
    }

    override suspend fun getBonusTariffs(): List<BonusTariff> {
        // The accepted set here is EN, RU and CN, which differs from the set in getNotifications.
        // Any other code becomes EN, so "fr" is sent as "EN".
        val language = Locale.getDefault().language.uppercase().let{
            if(it == "EN" || it == "RU" || it == "CN") it else "EN"
        }
        return apiConnector.service.getBonusTariffs(language).map { BonusTariff.fromObject(it) }
    }

    override suspend fun buyByBalance(token: String, param: Map<String, Any>) {
        apiConnector.service.buyByBalance(token, param)
    }

    override suspend fun getTariffs(): List<Package> {
        // Unlike the other language lookups, this one applies no whitelist or fallback: "de" is
        // sent as "DE".
        val language = Locale.getDefault().language.uppercase()
        return apiConnector.service.getTariffs(language).map { Package.fromObject(it) }
    }

    override suspend fun getMe(token: String): User {
        return User.fromObject(apiConnector.service.getMe(token))
    }

    override suspend fun validateGooglePaySub(token: String, accessToken: String) {
        apiConnector.service.validateGooglePaySub(token, accessToken)
    }

    override suspend fun validateGooglePayPurchase(token: String, productId: String, accessToken: String) {
        apiConnector.service.validateGooglePayPurchase(token, productId, accessToken)
    }

    override suspend fun registerGoogle(param: Map<String, Any>, platform: String): TokenResponse {
        return apiConnector.service.registerGoogle(param, platform)
    }

    override suspend fun registerEmail(param: Map<String, Any>, platform: String): TokenResponse {
        return apiConnector.service.registerEmail(param, platform)
    }

    override suspend fun startEmailConfirmation(deviceId: String, param: Map<String, Any>): EmailConfirmation {
        return EmailConfirmation.fromObject(apiConnector.service.startEmailConfirmation(deviceId, param))
    }

    override suspend fun submitEmailConfirmation(param: Map<String, Any>): EmailConfirmation {
        return EmailConfirmation.fromObject(apiConnector.service.submitEmailConfirmation(param))
    }

    override suspend fun getSubscription(token: String): UserSubscription {
        return UserSubscription.fromObject(apiConnector.service.getSubscription(token))
    }

    override suspend fun getInfoScreens(token: String, localization: String): List<InfoScreen> {
        // The service expects the localization first and the token second, the reverse of this
        // method's parameters; the localization is passed through unchanged.
        return apiConnector.service.getInfoScreens(localization, token) .map { InfoScreen.fromObject(it) }
    }

    override suspend fun viewInfoScreen(token:String, param: Map<String, Any>) {
        apiConnector.service.viewInfoScreen(token, param)
    }

    override suspend fun createRobokassaPaymentLink(email: String, promo: String, tariffId: String): String {
        // Returns the service's string without checking or changing it.
        return apiConnector.service.createRobokassaPaymentLink(email, promo, tariffId)
    }
}
