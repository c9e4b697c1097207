/*
 * Drives app start-up with a token already stored, checks that the session, server lists and
 * devices load from the test backend, and then checks that each server-side event triggered by a
 * backend call changes the session. Every check goes through AppHost.runUntil, which advances the
 * app until its condition holds, so the asserts wait on asynchronous loading instead of reading
 * state once. The steps of the first test build on each other, so their order matters. The second
 * test stores a token the backend does not know and expects start-up to end logged out with the
 * token dropped.
 */
package com.tordabex

import androidx.lifecycle.ViewModelProvider
import com.tordabex.network.ApiConnector
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.ServersProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackendSessionTest {

    @Test
    fun initWithStoredTokenLoadsSessionAndEachRabbitEventTakesEffect() {
        // The device id returned here is used both for registration and for the later detach, so
        // the devices list can be matched against it.
        val deviceId = AppHost.prepareDevice()
        val email = "session-$deviceId@test.example"
        val token = Backend.register(email, deviceId)
        // The promo code is activated before launch so a subscription already exists at init; its
        // expiry is kept below to tell the trial's subscription apart from it.
        Backend.call("POST", "/api/v1/user/activate-promocode/", token, mapOf("promocode" to "WELCOME7"))
        Backend.storeToken(token)
        val activity = AppHost.launch().get()
        val model = ViewModelProvider(activity)[MainViewModel::class.java]
        val session = activity.appSession

        // Two info screens are expected because register, unlike Backend.login, marks none of them
        // viewed.
        assertTrue(AppHost.runUntil { model.infoScreens.size == 2 })
        assertTrue(singleton(ApiConnector::class.java).isServiceInited)
        val servers = singleton(ServersProvider::class.java)
        assertTrue(AppHost.runUntil { servers.getRecommendedServers().map { it.countryCode } == listOf("de", "nl") })
        assertEquals(listOf("pl", "se"), servers.getFreeServers().map { it.countryCode })
        assertTrue(AppHost.runUntil { session.getUser()?.email == email && session.getSubscription() != null })
        assertTrue(AppHost.runUntil { session.devices.value.map { it.deviceId } == listOf(deviceId) })
        // The trial's reload is recognised only once expiredAt differs from this value.
        val promoEnd = session.getSubscription()!!.expiredAt
        // init-application greets the user: NEW_ASSISTANT_MESSAGE comes through the bound listener
        assertTrue(AppHost.runUntil {
            shadowOf(AppHost.app).broadcastIntents.any { it.action == "NEW_ASSISTANT_MESSAGE" && session.getUser()!!.id in it.getStringExtra("message")!! }
        })

        // trial -> UPDATE_SUBSCRIPTION: the subscription is reloaded
        Backend.call("POST", "/api/v1/subscription/activate-trial", token)
        assertTrue(AppHost.runUntil { session.getSubscription()?.expiredAt.let { it != null && it != promoEnd } })
        // free preconnect -> UPDATE_FREE_TRAFFIC: the user is reloaded
        Backend.call("GET", "/api/v1/server/connect/free/", token)
        assertTrue(AppHost.runUntil { session.getUser()?.freeTrafficResetDate != null })
        // a friend's promo code gives balance -> USER_UPDATE
        val friendToken = Backend.register("friend-$deviceId@test.example", "friend-$deviceId")
        val friendCode = Backend.call("GET", "/api/v1/user/me/", friendToken)!!.asJsonObject["promocode"].asString
        Backend.call("POST", "/api/v1/user/activate-promocode/", token, mapOf("promocode" to friendCode))
        assertTrue(AppHost.runUntil { session.getUser()?.balance == 50.0 })
        // detach -> DEVICE_DETACHED: logged out, token dropped
        Backend.call("DELETE", "/api/v1/user/devices/detach/$deviceId", token)
        // The replayed value of logged must be false, not just absent, so an actual logout was
        // emitted.
        assertTrue(AppHost.runUntil { session.logged.replayCache.firstOrNull() == false })
        assertNull(AppCache.get(AppCacheKeys.TOKEN))
    }

    @Test
    fun initWithUnknownTokenEndsLoggedOutAndDropsToken() {
        AppHost.prepareDevice()
        Backend.storeToken("unknown")
        val activity = AppHost.launch().get()
        assertTrue(AppHost.runUntil { activity.appSession.logged.replayCache.firstOrNull() == false })
        assertNull(AppCache.get(AppCacheKeys.TOKEN))
        assertNull(activity.appSession.getUser())
    }
}
