/*
 * Covers the notifications list, the welcome info-screens sheet, push tokens and push messages,
 * and reloading once the network comes back. The tests log in through Backend.login, launch
 * MainActivity and wait with until, which fails with the screen's texts when its condition is
 * never met. Compose lists and pagers are driven through their ScrollToIndex semantics action and
 * read back from text nodes sorted by position. Private view-model state is read by reflection,
 * and the return of the network is simulated by calling every registered ConnectivityManager
 * callback directly. Backend outages are cleared in finally blocks.
 */
package com.tordabex

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.messaging.RemoteMessage
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.ConnectionLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    /**
     * nanoTime gives each test instance a user of its own.
     */
    private val email = "bell-${System.nanoTime()}@example.com"
    private lateinit var deviceId: String

    @Test
    fun twoPagesOfNotificationsAreListedNewestFirstEachShownOneViewedAndMoreOpensItsUrl() {
        val token = login()
        // home waits until the session holds this exact token, so the list is loaded for the
        // logged-in user.
        val activity = home(token)
        AppHost.tap(activity, "Notifications icon")
        until(activity) { AppHost.shows(activity, "News #20") }

        // scroll the list through, as a finger would, noting the titles in the order they stand:
        // the second page (15 a page) comes in on the way
        val listed = mutableListOf<String>()
        var more: Intent? = null
        // The loop scrolls to indices 0 through 20; runCatching lets it go on if scrolling to an
        // index fails.
        for (i in 0..20) {
            AppHost.nodes(activity).firstOrNull { SemanticsActions.ScrollToIndex in it.config }
                ?.let { grid -> runCatching { grid.config[SemanticsActions.ScrollToIndex].action!!.invoke(i) } }
            AppHost.run(100)
            // Titles are ordered by top and then left edge, so they are taken in on-screen order,
            // and each is kept only the first time it appears.
            AppHost.nodes(activity).filter { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.matches(Regex("News #\\d+|Welcome")) } }
                .sortedWith(compareBy({ it.boundsInWindow.top }, { it.boundsInWindow.left }))
                .map { n -> n.config[SemanticsProperties.Text].first().text }
                .forEach { if (it !in listed) listed += it }
            // The more button is clicked only once, and the activity it starts is recorded.
            if (more == null && AppHost.shows(activity, activity.getString(R.string.notifications_more))) {
                AppHost.click(activity, activity.getString(R.string.notifications_more))
                more = shadowOf(AppHost.app).nextStartedActivity
            }
        }
        // 19 news items from #20 down to #2 plus Welcome make 20 entries, more than one page of
        // 15, so the second page must have loaded during the scroll.
        assertEquals((20 downTo 2).map { "News #$it" } + "Welcome", listed)
        assertEquals(Intent.ACTION_VIEW, more!!.action)
        assertEquals("http://localhost/news/6", more.dataString)
        // The backend's unviewed count must reach "0", so every listed item was marked viewed
        // while it was shown.
        until(activity) { Backend.call("GET", "/api/v1/notifications/no-viewed", token)!!.asString == "0" }
    }

    @Test
    fun infoScreensSheetShowsAfterInitViewsEachPageAndClosingClearsIt() {
        // With the screens left unviewed, the sheet must open after init.
        val token = login(infoScreensSeen = false)
        val activity = home(token)
        val model = ViewModelProvider(activity)[MainViewModel::class.java]
        until(activity) { AppHost.described(activity, "Exit icon") != null }
        // Showing the sheet marks its first page viewed, so only "i-2" remains.
        until(activity) { unviewedScreens(token) == listOf("i-2") }

        // The pager is the first node with ScrollToIndex in the window holding the Exit icon,
        // found by climbing to that window's root.
        val pager = AppHost.described(activity, "Exit icon")!!.windowRoot.subtree().first { SemanticsActions.ScrollToIndex in it.config }
        // Scrolling to page 1 (the second page) shows it, and the backend's list must then empty.
        pager.config[SemanticsActions.ScrollToIndex].action!!.invoke(1)
        until(activity) { unviewedScreens(token).isEmpty() }

        AppHost.tap(activity, "Exit icon")
        until(activity) { AppHost.described(activity, "Exit icon") == null }
        // Closing the sheet must also clear the view model's list.
        assertTrue(model.infoScreens.isEmpty())
    }

    @Test
    fun pushTokenIsStoredAndSentAtTheNextAuthCheck() {
        // No login here: the app starts logged out, which the wait below confirms.
        deviceId = AppHost.prepareDevice()
        val activity = AppHost.launch().get()
        until(activity) { activity.appSession.logged.replayCache.firstOrNull() == false && AppHost.shows(activity, "NOT CONNECTED") }

        // The new token must be kept in the cache until an auth check can send it.
        Robolectric.setupService(FMessagingService::class.java).onNewToken("fcm-$deviceId")
        assertEquals("fcm-$deviceId", AppCache.get(AppCacheKeys.FCM_TOKEN))

        // the user logs in with the e-mail code: the auth check that follows hands the token on
        AppHost.tap(activity, "Bottom Nav Profile")
        AppHost.click(activity, activity.getString(R.string.profile_email_auth_btn_label))
        until(activity) { AppHost.shows(activity, activity.getString(R.string.email_auth_screen_enter_email_desc)) }
        AppHost.type(activity, email)
        // The button after the e-mail field is matched by its literal label.
        AppHost.click(activity, "Продолжить")
        until(activity) { AppHost.backend.lastMail(email) != null && AppHost.shows(activity, activity.getString(R.string.email_auth_screen_enter_code_header)) }
        AppHost.run(1000)
        // The code is the text after the last space of the mail, the same text register reads
        // after its final ": ".
        AppHost.type(activity, AppHost.backend.lastMail(email).substringAfterLast(' '))
        // The backend records push tokens per device; this one must arrive for the device that
        // logged in.
        until(activity) { AppHost.backend.pushToken(deviceId) == "fcm-$deviceId" }
    }

    @Test
    fun pushWithANotificationIsPostedOnTheMatreshkaChannelAndADataOnlyOneIsNot() {
        AppHost.prepareDevice()
        AppHost.launch()
        val service = Robolectric.setupService(FMessagingService::class.java)
        val manager = AppHost.app.getSystemService(NotificationManager::class.java)!!

        // A data-only message must not post any notification.
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").addData("kind", "silent").build())
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        // This message carries a notification title and body, so exactly one notification must be
        // posted.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "sender")
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", "Spring sale")
            putString("gcm.notification.body", "Premium at half price")
        }))
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals(MainApplication.NOTIFICATION_CHANNEL_ID, posted.channelId)
        // The channel named MATRESHKA_CHANNEL must exist in the manager.
        assertNotNull(manager.getNotificationChannel("MATRESHKA_CHANNEL"))
        assertEquals("Spring sale", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Premium at half price", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun networkBackReloadsServersAndSessionAfterBothFailedToLoad() {
        login()
        lateinit var before: MainActivity
        val activity = try {
            AppHost.backend.outage("/api/v3/server", 503)
            AppHost.backend.outage("/api/v1/user/me", 503)
            val controller = AppHost.launch()
            before = controller.get()
            // the session and server list are app-wide, so the failure of a launch is known by the outage's answers to it
            val answers = { AppHost.backend.outageAnswers("/api/v3/server") to AppHost.backend.outageAnswers("/api/v1/user/me") }
            val (servers, session) = answers()
            // failed(n, activity) holds once each endpoint has given at least n outage answers
            // more than the counts taken at launch and both error flags replay true. For example,
            // with counts (s, u) taken, the second launch needs s+2 and u+2.
            val failed = { launches: Int, activity: MainActivity ->
                answers().let { it.first >= servers + launches && it.second >= session + launches } &&
                    ViewModelProvider(activity)[MainViewModel::class.java].let { it.loadServersError.replayCache.firstOrNull() == true && it.loadSessionError.replayCache.firstOrNull() == true }
            }
            until(before) { failed(1, before) }
            // the app's screen is closed and opened again
            controller.pause().stop().destroy()
            AppHost.launch().get().also { activity -> until(activity) { failed(2, activity) } }
        } finally {
            AppHost.backend.outage("/api/v3/server", 0)
            AppHost.backend.outage("/api/v1/user/me", 0)
        }
        val model = ViewModelProvider(activity)[MainViewModel::class.java]
        // With both loads failed, no user has been emitted.
        assertTrue(model.user.replayCache.firstOrNull() == null)

        // the network comes back; the network source of the activity that is gone went with it
        networkBack(activity)
        // Only one ConnectionLiveData callback may remain across the destroyed activity, the new
        // one and the app, because the destroyed activity's callback must have been removed.
        assertEquals(1, networkCallbacks(before, activity, AppHost.app).count { it.javaClass.enclosingClass == ConnectionLiveData::class.java })

        until(activity) { model.user.replayCache.firstOrNull()?.email == email && model.loadSessionError.replayCache.firstOrNull() == false }
        until(activity) { model.loadServersError.replayCache.firstOrNull() == false && serversLoaded(model) }
    }

    @Test
    fun networkBackReloadsOnlyTheSessionWhenOnlyItFailedToLoad() {
        login()
        val activity = try {
            // Only the session endpoint is down, so the servers load while the session fails.
            AppHost.backend.outage("/api/v1/user/me", 503)
            AppHost.launch().get().also { activity ->
                val model = ViewModelProvider(activity)[MainViewModel::class.java]
                until(activity) { model.loadSessionError.replayCache.firstOrNull() == true && serversLoaded(model) }
            }
        } finally {
            AppHost.backend.outage("/api/v1/user/me", 0)
        }
        val model = ViewModelProvider(activity)[MainViewModel::class.java]
        // The servers' error flag is false, which is why networkBack below has only the session to
        // reload.
        assertEquals(false, model.loadServersError.replayCache.firstOrNull())

        networkBack(activity)
        until(activity) { model.user.replayCache.firstOrNull()?.email == email && model.loadSessionError.replayCache.firstOrNull() == false }
    }

    // ---- helpers ----

    /** Registers the test user through the backend and stores the token as EmailAuthViewModel does. */
    private fun login(infoScreensSeen: Boolean = true): String {
        deviceId = AppHost.prepareDevice()
        return Backend.login(email, deviceId, infoScreensSeen)
    }

    private fun home(token: String): MainActivity {
        val activity = AppHost.launch().get()
        until(activity) { activity.appSession.token == token && AppHost.shows(activity, "NOT CONNECTED") }
        return activity
    }

    /** Runs the app until [done]; else fails with what the screen shows. */
    private fun until(activity: Activity, done: () -> Boolean) {
        // The call relies on runUntil's own default wait.
        if (!AppHost.runUntil(done = done)) fail("not reached; on screen: ${AppHost.texts(activity)}")
    }

    /**
     * The tests treat the ids the backend still lists for this token as the screens not yet
     * viewed.
     */
    private fun unviewedScreens(token: String): List<String> =
        Backend.call("GET", "/api/v1/info-screen/", token)!!.asJsonArray.map { it.asJsonObject["id"].asString }

    /** The network callbacks registered with the connectivity service of each of [contexts]. */
    private fun networkCallbacks(vararg contexts: Context) =
        contexts.flatMap { shadowOf(it.getSystemService(ConnectivityManager::class.java)).networkCallbacks }.toSet()

    /** The network comes back: every callback registered for [activity] or the app hears of it. */
    private fun networkBack(activity: Activity) {
        // The wait ensures that something has registered before the callbacks are notified.
        until(activity) { networkCallbacks(activity, AppHost.app).isNotEmpty() }
        networkCallbacks(activity, AppHost.app).forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }
    }

    private fun serversLoaded(model: MainViewModel): Boolean {
        // serversProvider is private, so it is read by reflection like in HomeTest.
        val servers = MainViewModel::class.java.getDeclaredField("serversProvider").apply { isAccessible = true }.get(model)
        return (servers as com.tordabex.util.ServersProvider).getRecommendedServers().isNotEmpty()
    }


    /**
     * generateSequence follows parents until null, and last() is the topmost node.
     */
    private val SemanticsNode.windowRoot: SemanticsNode get() = generateSequence(this) { it.parent }.last()

    /**
     * The list holds the node followed by its descendants, depth first and in child order.
     */
    private fun SemanticsNode.subtree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.subtree() }
}
