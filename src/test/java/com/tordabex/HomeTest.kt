/*
 * Exercises Home in MainActivity against the test backend: connecting and disconnecting over each
 * connector and by each path (optimal paid, optimal free, a chosen server), and the sheets,
 * screens, permission requests and toasts that take the place of connecting when a check fails.
 * Each test first sets backend and cache state (login, trial, chosen server, protocol, outages)
 * and then launches through home(), which waits for the session and server lists. It presses the
 * power button through tapConnect and reads the outcome from the Compose semantics tree, where
 * status looks for the CONNECTED or NOT CONNECTED text. Outages are reset in finally blocks so
 * later calls reach the backend again.
 */
package com.tordabex

import android.Manifest
import android.app.Activity
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.tordabex.connection.ConnectionService
import com.tordabex.connection.ConnectionServiceState
import com.tordabex.model.ServerCountry
import com.tordabex.network.dto.ServerCountryObject
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.ServersProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTrafficStats

/** Home's jobs through MainActivity: connect/disconnect by each path and connector, and the checks before connecting. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    private lateinit var deviceId: String
    /**
     * nanoTime makes the address differ for each test instance, so every test registers a user of
     * its own.
     */
    private val email = "home-${System.nanoTime()}@example.com"

    @Before
    fun device() {
        // Each test gets a fresh device, and login registers on that device.
        deviceId = AppHost.prepareDevice()
        // the host answers the notification request with yes (the VPN consent is Robolectric's: granted)
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun trialSheetOnAPaidServerActivatesTheTrial() {
        login()
        // With a paid server chosen and no subscription yet, tapping connect must offer the trial
        // sheet rather than connect.
        choose(server("recommendedServers", free = false))
        val activity = home()
        tapConnect(activity)
        assertTrue(AppHost.runUntil { AppHost.shows(activity, activity.getString(R.string.activate_trial_header)) })
        AppHost.click(activity, activity.getString(R.string.activate_trial_accept))
        // Accepting the sheet must leave both a subscription and trialUsed set before the sheet is
        // expected to close.
        assertTrue(AppHost.runUntil { activity.appSession.getSubscription() != null && activity.appSession.getUser()?.trialUsed == true })
        assertTrue(AppHost.runUntil { !AppHost.shows(activity, activity.getString(R.string.activate_trial_header)) })
    }

    @Test
    fun ghostWalkConnectsToTheOptimalPaidServerAndDisconnects() {
        // login returns the token already prefixed with "Bearer ", which Backend.send passes on
        // unchanged.
        Backend.call("POST", "/api/v1/subscription/activate-trial", login())
        val activity = home()
        assertTrue(AppHost.runUntil { activity.appSession.getSubscription() != null })
        // This sets the received-bytes total the first connection starts from.
        ShadowTrafficStats.setTotalRxBytes(1_000)
        tapConnect(activity)
        assertTrue(AppHost.runUntil { status(activity) == "CONNECTED" })
        // The wait lets the traffic counters take their first samples, so the screenshot shows
        // them.
        AppHost.run(2000) // the counters' first samples
        AppHost.screenshot(activity, File("target/screens/home-connected.png"))
        tapConnect(activity)
        assertTrue(AppHost.runUntil { status(activity) == "NOT CONNECTED" })
        // what comes in while not connected is not counted in the next connection's traffic
        ShadowTrafficStats.setTotalRxBytes(5_000_000)
        tapConnect(activity)
        assertTrue(AppHost.runUntil { status(activity) == "CONNECTED" })
        AppHost.run(4000)
        // totalDownloaded is private and is read by reflection; 0 after 4000 more run shows that
        // nothing of the jump was counted.
        assertEquals(0L, ConnectionService::class.java.getDeclaredField("totalDownloaded").apply { isAccessible = true }.get(singleton(ConnectionService::class.java)))
    }

    @Test
    fun choosingTheOptimalServerWhileConnectedReconnectsToIt() {
        Backend.call("POST", "/api/v1/subscription/activate-trial", login())
        // A free server is chosen first, so the later switch can be seen when the free flag of the
        // connected server turns false.
        choose(server("freeServers", free = true))
        val activity = home()
        assertTrue(AppHost.runUntil { activity.appSession.getSubscription() != null })
        tapConnect(activity)
        val service = singleton(ConnectionService::class.java)
        assertTrue(AppHost.runUntil { status(activity) == "CONNECTED" && service.serverCountry?.free == true })
        // Servers: the optimal server, chosen while connected
        AppHost.tap(activity, "Server flag")
        AppHost.click(activity, activity.getString(R.string.select_optimal_server_desc))
        // The free flag turning false shows the service moved to a paid server; the run afterwards
        // lets the reconnect settle before the state is checked.
        assertTrue(AppHost.runUntil { service.serverCountry?.free == false })
        AppHost.run(2000)
        assertEquals(ConnectionServiceState.CONNECTED, service.getState())
        // The optimal server is expected to be the first entry of the backend's recommended list.
        assertEquals(server("recommendedServers", free = false).country, service.serverCountry?.country)
    }

    @Test
    fun ikev2ConnectsToTheOptimalPaidServer() {
        Backend.call("POST", "/api/v1/subscription/activate-trial", login())
        AppCache.put(AppCacheKeys.PROTOCOL, "IKEV2") // as the Protocol screen stores the choice
        val activity = home()
        assertTrue(AppHost.runUntil { activity.appSession.getSubscription() != null })
        tapConnect(activity)
        assertTrue(AppHost.runUntil { status(activity) == "CONNECTED" })
    }

    @Test
    fun freeOptimalConnectsWithFreeTrafficLeft() {
        // Without a trial or subscription, the optimal connect goes to a free server because the
        // new user still has free traffic.
        val token = login()
        val activity = home()
        assertTrue(AppHost.runUntil { activity.appSession.getUser() != null })
        tapConnect(activity)
        assertTrue(AppHost.runUntil { status(activity) == "CONNECTED" })
        // the free preconnect opened the user's free-traffic period
        assertFalse(Backend.call("GET", "/api/v1/user/me/", token)!!.asJsonObject["resetFreeTrafficDate"].isJsonNull)
    }

    @Test
    fun expiredSubscriptionOnAPaidServerLeadsToSubInsteadOfConnecting() {
        Backend.call("POST", "/api/v1/subscription/activate-trial", login())
        // The backend marks the subscription expired after the trial, so the session still has a
        // subscription but the trial is already used.
        Backend.call("POST", "/stand-in/subscription/expire", body = mapOf("email" to email))
        choose(server("recommendedServers", free = false))
        val activity = home()
        assertTrue(AppHost.runUntil { activity.appSession.getSubscription() != null })
        tapConnect(activity)
        assertTrue(AppHost.runUntil { AppHost.shows(activity, activity.getString(R.string.sub_screen_header)) })
        // Because the trial is used, the subscription screen must appear and the trial sheet must
        // not.
        assertFalse(AppHost.shows(activity, activity.getString(R.string.activate_trial_header)))
    }

    @Test
    fun usedUpFreeTrafficShowsTheNoFreeTrafficSheetWhichLeadsToSub() {
        login()
        // 500 megabytes equals the freeTrafficLimit of 500.0 a new user gets, so no free traffic
        // is left.
        Backend.call("POST", "/stand-in/traffic", body = mapOf("email" to email, "megabytes" to 500))
        val activity = home()
        assertTrue(AppHost.runUntil { activity.appSession.getUser() != null })
        tapConnect(activity)
        assertTrue(AppHost.runUntil { AppHost.shows(activity, activity.getString(R.string.all_free_traffic_used_header)) })
        // The sheet replaces connecting: the status stays NOT CONNECTED.
        assertEquals("NOT CONNECTED", status(activity))
        AppHost.click(activity, activity.getString(R.string.all_free_traffic_used_btn_label), exact = true)
        assertTrue(AppHost.runUntil { AppHost.shows(activity, activity.getString(R.string.sub_screen_header)) })
    }

    @Test
    fun firstConnectTapAsksForTheNotificationPermissionAndTheNextAfterADenialOpensSettings() {
        // Denying the permission makes the first tap request it instead of connecting.
        shadowOf(AppHost.app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        Backend.call("POST", "/api/v1/subscription/activate-trial", login())
        val activity = home()
        tapConnect(activity)
        // The first tap must request exactly the notification permission.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList())
        // the user said no: the next tap leads to the app's page in settings
        shadowOf(activity).clearNextStartedActivities()
        tapConnect(activity)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals("NOT CONNECTED", status(activity))
    }

    @Test
    fun chosenCountryThatCannotBeReachedShowsTheConnectErrorToast() {
        Backend.call("POST", "/api/v1/subscription/activate-trial", login())
        choose(server("recommendedServers", free = false))
        // The backend answers 503 on the server-for-connect path until the outage is set back to 0
        // in finally.
        AppHost.backend.outage("/api/v2/server/server-for-connect", 503)
        try {
            val activity = home()
            assertTrue(AppHost.runUntil { activity.appSession.getSubscription() != null })
            tapConnect(activity)
            val error = activity.getString(R.string.vpn_connect_error)
            // The toast arrives as a broadcast with action MAKE_TOAST, and its text extra must
            // equal the app's connect-error string.
            assertTrue(AppHost.runUntil { shadowOf(AppHost.app).broadcastIntents.any { it.action == "MAKE_TOAST" && it.getStringExtra("text") == error } })
            assertEquals("NOT CONNECTED", status(activity))
        } finally {
            AppHost.backend.outage("/api/v2/server/server-for-connect", 0)
        }
    }

    @Test
    fun problemSheetsWriteButtonOpensTheSupportPage() {
        login()
        val activity = home()
        AppHost.click(activity, activity.getString(R.string.report_problem))
        val write = activity.getString(R.string.connection_problem_write)
        assertTrue(AppHost.runUntil { AppHost.shows(activity, write) })
        AppHost.click(activity, write, exact = true)
        // The write button must start an activity whose data is the support page address.
        assertEquals("https://vpn-service.example/support/message", shadowOf(AppHost.app).nextStartedActivity.dataString)
    }

    // ---- helpers ----

    /** Logs the test user in through the backend as EmailAuthViewModel does, and stores the token as it does. */
    private fun login(): String = Backend.login(email, deviceId) // info screens seen, so Home is not covered by their sheet

    /** A server of the backend's list, mapped as the app maps it. */
    private fun server(group: String, free: Boolean): ServerCountry {
        // group is a key of the backend's server answer, and the first entry of that list is
        // taken.
        val list = Backend.call("GET", "/api/v3/server/")!!.asJsonObject[group].asJsonArray
        // The free flag is passed in because the app's mapping takes it as an argument, not from
        // the object.
        return ServerCountry.fromObject(Gson().fromJson(list[0], ServerCountryObject::class.java), free)
    }

    /** A server chosen earlier, stored as ServersViewModel.selectServer stores it. */
    private fun choose(server: ServerCountry) {
        // The optimal flag is removed so the stored server is the one in effect.
        AppCache.remove(AppCacheKeys.OPTIMAL_SELECTED)
        AppCache.put(AppCacheKeys.SELECTED_SERVER, server)
    }

    /** MainActivity on Home, once the session and the server list are loaded. */
    private fun home(): MainActivity {
        val activity = AppHost.launch().get()
        val model = ViewModelProvider(activity)[MainViewModel::class.java]
        // serversProvider is private to MainViewModel, so it is read by reflection.
        val servers = MainViewModel::class.java.getDeclaredField("serversProvider").apply { isAccessible = true }.get(model) as ServersProvider
        // All three conditions must hold: the status text is drawn, free servers are listed, and
        // sessionLoaded has replayed true. On failure the screen's texts form the message.
        assertTrue(AppHost.texts(activity).toString(), AppHost.runUntil(30000) { status(activity) != null && servers.getFreeServers().isNotEmpty() && activity.appSession.sessionLoaded.replayCache.firstOrNull() == true })
        return activity
    }

    /**
     * The result is null until Home draws either status text.
     */
    private fun status(activity: Activity): String? =
        AppHost.texts(activity).firstOrNull { it == "CONNECTED" || it == "NOT CONNECTED" }

    /** Taps the power button: the clickable canvas drawn just before the power icon, in the same box. */
    private fun tapConnect(activity: Activity) {
        // The power button carries no description of its own, so it is found through the "Power
        // Icon" node beside it.
        var button: SemanticsNode? = null
        assertTrue(AppHost.runUntil {
            val icon = AppHost.described(activity, "Power Icon")
            val siblings = icon?.parent?.children.orEmpty()
            // The node just before the icon under the same parent is taken only if it has an
            // OnClick action. If the icon is missing, indexOfFirst gives -1, the index becomes -2,
            // getOrNull returns null and the loop retries.
            button = siblings.getOrNull(siblings.indexOfFirst { it.id == icon?.id } - 1)?.takeIf { SemanticsActions.OnClick in it.config }
            button != null
        })
        // The click action is invoked directly on the semantics node, so no touch input is
        // simulated.
        button!!.config[SemanticsActions.OnClick].action!!.invoke()
        AppHost.run(300)
        // the host's VPN consent dialog: the user accepts it
        shadowOf(activity).nextStartedActivityForResult?.let { shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, null) }
        AppHost.run(300)
    }

}
