/*
 * Runs the Servers and Protocol screens through MainActivity against the backend. Each test gets a
 * fresh device id; some log a user in or activate plans through the API before launch. They then
 * navigate with home, servers or protocol and check the screen, AppCache's selected server and
 * protocol, and the last bound service connection. The location-based protocol choice is driven by
 * the HostFusedLocation and HostGeocoder shadows, which answer from the GPS fix and the file-level
 * hostAddress that fix sets.
 */
package com.tordabex

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import com.google.gson.reflect.TypeToken
import com.tordabex.connection.connectors.GhostWalkConnector
import com.tordabex.connection.connectors.IkevConnector
import com.tordabex.model.ServerCountry
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import java.lang.reflect.Proxy
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The Servers and Protocol screens' jobs through MainActivity and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServersTest {
    /**
     * Set before each test from prepareDevice and reused by login, so the session belongs to this
     * device.
     */
    private lateinit var deviceId: String
    /**
     * JUnit makes a new instance for each test, so each test's user has a new address.
     */
    private val email = "servers-${System.nanoTime()}@example.com"

    @Before
    fun device() {
        deviceId = AppHost.prepareDevice()
    }

    @Test
    fun serversListShowsTheSeededCountries() {
        val activity = servers(home())
        assertTrue(AppHost.runUntil { AppHost.shows(activity, "Germany") })
        for (country in listOf("Netherlands", "Finland", "United States", "Poland", "Sweden"))
            assertTrue(country, AppHost.shows(activity, country))
        // The premium, other and free section headers must all be shown.
        for (header in listOf(R.string.servers_premium_list_header, R.string.servers_other_list_header, R.string.servers_free_list_header))
            assertTrue(AppHost.shows(activity, activity.getString(header)))
    }

    @Test
    fun premiumCountryIsRefusedWithoutSubscription() {
        login()
        val activity = servers(home())
        assertTrue(AppHost.runUntil { AppHost.shows(activity, "Germany") })
        AppHost.click(activity, "Germany")
        // With no subscription, the tap leaves the Servers header up and stores no selected
        // server.
        AppHost.run(500)
        assertTrue(AppHost.shows(activity, activity.getString(R.string.servers_header)))
        assertNull(selected())
    }

    @Test
    fun premiumCountryIsTakenWithSubscription() {
        Backend.call("POST", "/api/v1/user/activate-promocode/", login(), mapOf("promocode" to "WELCOME7"))
        val activity = home()
        // Waits until the session holds the subscription activated before launch, so the tap is
        // judged with it.
        assertTrue(AppHost.runUntil { activity.appSession.getSubscription() != null })
        servers(activity)
        assertTrue(AppHost.runUntil { AppHost.shows(activity, "Germany") })
        AppHost.click(activity, "Germany")
        // Leaving the Servers screen is the sign the choice was accepted.
        assertTrue(AppHost.runUntil { !AppHost.shows(activity, activity.getString(R.string.servers_header)) })
        assertEquals("Germany", selected()!!.country)
        assertFalse(selected()!!.free)
    }

    @Test
    fun premiumLabelLeadsToTheSubscriptionScreen() {
        login()
        val activity = servers(home())
        assertTrue(AppHost.runUntil { AppHost.shows(activity, "Germany") })
        // exact = true limits the click to the node whose text is exactly the premium tip.
        AppHost.click(activity, activity.getString(R.string.server_premium_tip), exact = true)
        assertTrue(AppHost.runUntil { AppHost.shows(activity, activity.getString(R.string.sub_screen_header)) })
    }

    @Test
    fun freeCountryIsSelected() {
        val activity = servers(home())
        assertTrue(AppHost.runUntil { AppHost.shows(activity, "Poland") })
        AppHost.click(activity, "Poland")
        assertTrue(AppHost.runUntil { !AppHost.shows(activity, activity.getString(R.string.servers_header)) })
        assertEquals("Poland", selected()!!.country)
        assertTrue(selected()!!.free)
    }

    @Test
    fun trialCardActivatesTheTrialAndShowsTheSuccessSheet() {
        login()
        val activity = servers(home())
        assertTrue(AppHost.runUntil { AppHost.shows(activity, activity.getString(R.string.servers_trial_modal_header)) })
        AppHost.click(activity, activity.getString(R.string.servers_trial_button_btn_label))
        assertTrue(AppHost.runUntil { AppHost.shows(activity, activity.getString(R.string.success_trial_use_header)) })
        // Both the user's trialUsed flag and a subscription must be loaded into the session.
        assertTrue(AppHost.runUntil { activity.appSession.getUser()?.trialUsed == true && activity.appSession.getSubscription() != null })
        assertTrue(AppHost.runUntil { !AppHost.shows(activity, activity.getString(R.string.servers_trial_modal_header)) })
        AppHost.click(activity, activity.getString(R.string.success_trial_use_btn_label))
        assertTrue(AppHost.runUntil { !AppHost.shows(activity, activity.getString(R.string.success_trial_use_header)) })
    }

    @Test
    fun failedLoadShowsRetryWhichLoadsTheServers() {
        // The backend answers 503 on this path until outage is set to 0. finally lifts the outage
        // even when an assertion fails, so later tests still load servers.
        AppHost.backend.outage("/api/v3/server", 503)
        try {
            val activity = servers(home())
            val retry = activity.getString(R.string.fail_load_screen_reload_btn_label)
            assertTrue(AppHost.runUntil { AppHost.shows(activity, retry) })
            assertFalse(AppHost.shows(activity, "Germany"))
            AppHost.backend.outage("/api/v3/server", 0)
            AppHost.click(activity, retry)
            assertTrue(AppHost.runUntil { AppHost.shows(activity, "Germany") && !AppHost.shows(activity, retry) })
        } finally {
            AppHost.backend.outage("/api/v3/server", 0)
        }
    }

    @Test
    fun protocolSwitchChangesTheConnector() {
        login()
        val activity = protocol(home())
        AppHost.click(activity, activity.getString(R.string.protocol_list_alpha))
        // Alpha stores IKEV2 and binds IkevConnector's service; gamma stores GHOSTWALK and binds
        // GhostWalkConnector's.
        assertEquals("IKEV2", AppCache.get(AppCacheKeys.PROTOCOL))
        assertEquals(IkevConnector::class.java, lastBoundConnector())
        AppHost.click(activity, activity.getString(R.string.protocol_list_gamma))
        assertEquals("GHOSTWALK", AppCache.get(AppCacheKeys.PROTOCOL))
        assertEquals(GhostWalkConnector::class.java, lastBoundConnector())
    }

    @Test
    @Config(shadows = [HostFusedLocation::class, HostGeocoder::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun calculatePicksTheProtocolByCountry() {
        login()
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = protocol(home())
        val picked = activity.getString(R.string.protocol_calculate_success)
        fix(52.52, 13.40, "DE")
        AppHost.click(activity, activity.getString(R.string.protocol_calculate_btn_label))
        // Success is seen as a MAKE_TOAST broadcast whose text is exactly the success string.
        assertTrue(AppHost.runUntil { shadowOf(AppHost.app).broadcastIntents.any { it.action == "MAKE_TOAST" && it.getStringExtra("text") == picked } })
        assertEquals("IKEV2", AppCache.get(AppCacheKeys.PROTOCOL))
        // A fix whose country is RU makes calculate store GHOSTWALK, where DE gave IKEV2.
        fix(55.75, 37.62, "RU")
        AppHost.click(activity, activity.getString(R.string.protocol_calculate_btn_label))
        assertTrue(AppHost.runUntil { AppCache.get(AppCacheKeys.PROTOCOL) == "GHOSTWALK" })
    }

    // ---- helpers ----

    /** MainActivity on Home once the session check has ended. */
    private fun home(): MainActivity {
        val activity = AppHost.launch().get()
        // sessionLoaded's replay cache holds true once the session check has ended; firstOrNull is
        // null before any value arrives.
        assertTrue(AppHost.runUntil { AppHost.shows(activity, "NOT CONNECTED") && activity.appSession.sessionLoaded.replayCache.firstOrNull() == true })
        return activity
    }

    /** Home's servers button: the one holding the server's flag. */
    private fun servers(activity: MainActivity): MainActivity {
        AppHost.tap(activity, "Server flag")
        // The tap may land on Servers or on the load-failure screen, so either header is accepted.
        val shown = listOf(R.string.servers_header, R.string.fail_load_screen_header).map { activity.getString(it) }
        assertTrue(AppHost.runUntil { shown.any { AppHost.shows(activity, it) } })
        return activity
    }

    /** Profile (bottom bar) -> the protocol item. */
    private fun protocol(activity: MainActivity): MainActivity {
        AppHost.tap(activity, "Bottom Nav Profile")
        val item = activity.getString(R.string.profile_protocol_label)
        assertTrue(AppHost.runUntil { AppHost.shows(activity, item) })
        AppHost.click(activity, item)
        assertTrue(AppHost.runUntil { AppHost.shows(activity, activity.getString(R.string.protocol_calculate_btn_label)) })
        return activity
    }


    /**
     * Reads the stored selected server back through a TypeToken for a nullable ServerCountry.
     */
    private fun selected(): ServerCountry? =
        AppCache.getType(AppCacheKeys.SELECTED_SERVER, object : TypeToken<ServerCountry?>() {}.type)

    /** The connector whose service the app bound last (each connector binds its engine's service when made). */
    private fun lastBoundConnector(): Class<*>? =
        shadowOf(AppHost.app).boundServiceConnections.last().javaClass.enclosingClass

    /** The device's position (its last GPS fix) and the geocoder's country for it. */
    private fun fix(latitude: Double, longitude: Double, countryCode: String) {
        // Stamped with the current time, so this fix is the newest when the fused client picks by
        // time.
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        }
        shadowOf(AppHost.app.getSystemService(LocationManager::class.java)!!).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        }
        // The geocoder answers this address whatever coordinates it is asked about.
        hostAddress = Address(Locale.ENGLISH).apply {
            this.latitude = latitude
            this.longitude = longitude
            this.countryCode = countryCode
        }
    }

    /** Logs a new user in through the backend as EmailAuthViewModel does and stores the token as it does. */
    private fun login(): String = Backend.login(email, deviceId) // a returning user: the info screens' sheet is another job's

}

/**
 * The host's Google Play services location, which Robolectric has not (the real client gets no fix
 * from it): its fused last fix is the latest of the device's location providers' fixes.
 */
@Implements(LocationServices::class)
class HostFusedLocation {
    companion object {
        /**
         * Returns a dynamic proxy. getLastLocation answers a completed Task with the newest
         * last-known fix among the enabled providers, or null when there is none. hashCode, equals
         * and toString use the proxy's identity, and any other method throws
         * UnsupportedOperationException.
         */
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { proxy, method, args ->
                when (method.name) {
                    "getLastLocation" -> context.getSystemService(LocationManager::class.java)!!.let { manager ->
                        Tasks.forResult(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
                    }
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === args?.get(0)
                    "toString" -> "host fused location"
                    else -> throw UnsupportedOperationException(method.name)
                }
            } as FusedLocationProviderClient
    }
}

/** The address the host's geocoder gives for the current fix. */
private var hostAddress: Address? = null

/** The host's geocoder (the device's geocoding service): answers the address of the host's fix. */
@Implements(Geocoder::class)
class HostGeocoder {
    /**
     * Returns the stored address cut to maxResults, or an empty list when none is set; the
     * coordinates are ignored.
     */
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOfNotNull(hostAddress).take(maxResults)
}
