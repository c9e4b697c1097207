/*
 * Drives the profile flows of MainActivity end to end under Robolectric against the backend. Each
 * test prepares the device through AppHost, launches the activity and reaches Profile through
 * toProfile. It then clicks and types on Compose nodes and checks what the screen shows and what
 * the backend or MMKV holds afterwards. All waiting goes through until, which runs the app until a
 * condition holds; otherwise it saves a PNG under target/failures and fails with the visible
 * texts. Toasts are read from the MAKE_TOAST broadcasts, device events from a RabbitMQ queue bound
 * to a device's routing key, and QR codes from a screenshot or from a synthesized camera frame.
 */
package com.tordabex

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.view.PreviewView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import backend.BackendStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.rabbitmq.client.ConnectionFactory
import com.tencent.mmkv.MMKV
import com.tordabex.ui.screens.profile.qrscan.QrScanViewModel
import com.tordabex.util.BarcodeAnalyser
import com.tordabex.util.Util
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode renders real pixels, which the screenshots and readQr's decoding rely on.
 * The fixed 411 by 1000 dp screen gives every test the same layout.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1000dp")
class ProfileTest {

    /**
     * TestName gives until the running method's name, so a failure's picture is saved as
     * target/failures/<method>.png.
     */
    @get:Rule
    val test = TestName()

    /**
     * Sends a code, types a wrong one and waits out 61 seconds on both the app's looper and the
     * backend's clock. It then resends and types the second code read from the backend's last mail
     * to the address.
     */
    @Test
    fun emailLoginSendsResendsAndSubmitsTheCode() {
        AppHost.prepareDevice()
        val activity = AppHost.launch().get()
        toProfile(activity)
        AppHost.click(activity, "Log in with e-mail")
        until(activity) { AppHost.shows(activity, "Enter your e-mail") }
        val email = newEmail()
        AppHost.type(activity, email)
        AppHost.click(activity, "Продолжить")
        until(activity) { AppHost.shows(activity, "Enter the code") }
        until(activity) { AppHost.shows(activity, "Resend code (") }
        // The first code is taken from the last mail the backend sent to this address.
        val first = codeIn(AppHost.backend.lastMail(email))
        AppHost.run(500) // the answer with the confirmation id reaches the screen
        // the harmless mistake: a wrong code
        AppHost.type(activity, if (first == "0000") "1111" else "0000")
        until(activity) { toasted("Wrong code") }
        // Waiting until the text is gone keeps the next toast from being asked for while this one
        // is still up.
        until(activity) { !AppHost.shows(activity, "Wrong code") }
        // after the countdown (and as long on the server's clock) a new code is sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        BackendStandIn.passTime(61)
        // Once the 61 seconds have passed, the countdown text is absent. It returns only after the
        // resend has gone through, which is what the wait below relies on.
        assertFalse(AppHost.shows(activity, "с)"))
        AppHost.click(activity, "Resend code")
        until(activity) { AppHost.shows(activity, "с)") }
        // Gives the resend's answer time to reach the screen before the new code is read and
        // typed.
        AppHost.run(500)
        val second = codeIn(AppHost.backend.lastMail(email))
        AppHost.type(activity, second)
        until(activity) { toasted("You are logged in") }
        until(activity) { AppHost.shows(activity, email) }
        assertTrue(AppHost.shows(activity, "Account"))
        // The stored TOKEN is checked against /me, so the session really belongs to the typed
        // address.
        assertEquals(email, me(MMKV.defaultMMKV().decodeString("TOKEN")!!)["email"].asString)
    }

    @Test
    fun emailLoginRefusesABadAddressAndASecondSendTooSoon() {
        AppHost.prepareDevice()
        val activity = AppHost.launch().get()
        toProfile(activity)
        AppHost.click(activity, "Log in with e-mail")
        until(activity) { AppHost.shows(activity, "Enter your e-mail") }
        // empty: the button is off, the keyboard's Done still sends
        imeDone(activity)
        until(activity) { toasted("Enter a valid e-mail address") }
        until(activity) { !AppHost.shows(activity, "Enter a valid e-mail address") }
        AppHost.type(activity, "me@mail")
        AppHost.click(activity, "Продолжить")
        // The broadcast list still holds the first toast, so counting at least two proves a second
        // one was asked for.
        until(activity) { toasted("Enter a valid e-mail address", times = 2) }
        until(activity) { !AppHost.shows(activity, "Enter a valid e-mail address") }
        assertFalse(AppHost.shows(activity, "Enter the code"))
        val email = newEmail()
        AppHost.type(activity, email)
        AppHost.click(activity, "Продолжить")
        until(activity) { AppHost.shows(activity, "Enter the code") }
        // Closing the code sheet and sending to the same address again at once makes the server
        // answer Too many requests, and no code sheet opens.
        AppHost.tap(activity, "Close Icon")
        AppHost.click(activity, "Log in with e-mail")
        until(activity) { AppHost.shows(activity, "Enter your e-mail") }
        AppHost.type(activity, email)
        AppHost.click(activity, "Продолжить")
        until(activity) { toasted("Too many requests") }
        assertFalse(AppHost.shows(activity, "Enter the code"))
    }

    @Test
    fun googleSignInLogsTheChosenAccountInAndACancelledChooserSendsNothing() {
        // The device id is kept so the end can check that this Google login registered exactly
        // this device.
        val deviceId = AppHost.prepareDevice()
        val activity = AppHost.launch().get()
        toProfile(activity)
        // cancelled: no account comes back and nothing is sent (an empty e-mail would be refused, showing the error)
        AppHost.click(activity, "Log in with Google")
        // The chooser's result is fed back by hand: the intent the activity started is answered
        // with RESULT_CANCELED and no data.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        AppHost.run(1000)
        assertFalse(AppHost.shows(activity, "Something went wrong"))
        assertNull(MMKV.defaultMMKV().decodeString("TOKEN"))
        // the host's account chooser answers with an account
        val email = "g" + System.nanoTime() + "@gmail.com"
        AppHost.click(activity, "Log in with Google")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"))
        until(activity) { AppHost.shows(activity, email) }
        // The devices list seen by the new token must hold only this device's id.
        val devices = Backend.call("GET", "/api/v1/user/devices", MMKV.defaultMMKV().decodeString("TOKEN"))!!.asJsonArray
        assertEquals(listOf(deviceId), devices.map { it.asJsonObject["deviceId"].asString })
    }

    @Test
    fun profileLoggedOutLogsInWhenAnotherDeviceApprovesTheQrCode() {
        AppHost.prepareDevice()
        val activity = AppHost.launch().get()
        toProfile(activity)
        // the QR code: another device reads it off this screen and approves it
        until(activity) { AppHost.shows(activity, "Log in with QR code") }
        // Runs the app a second before the screenshot, then decodes the QR code from the PNG. Its
        // text is JSON carrying qrAuthId.
        AppHost.run(1000)
        val png = File("target/screens/profile-logged-out.png")
        AppHost.screenshot(activity, png)
        val qrAuthId = JSONObject(readQr(png)).getString("qrAuthId")
        val email = newEmail()
        // A new user's other device approves the id with its own token. This logged-out screen
        // then gets that user's session, so the e-mail shows and the stored token's /me returns
        // it.
        val other = Backend.register(email, "other-" + System.nanoTime(), "Other Phone")
        assertEquals(200, Backend.send("POST", "/api/v1/user/submit-qr-auth/", other, mapOf("qrAuthId" to qrAuthId)).first)
        until(activity) { toasted("Device approved") }
        until(activity) { AppHost.shows(activity, email) }
        assertEquals(email, me(MMKV.defaultMMKV().decodeString("TOKEN")!!)["email"].asString)
    }

    @Test
    fun profileLoggedInShowsTheAccountAndItsActions() {
        // The hook runs after the login and before launch, so SPRING30 is already active when the
        // profile first loads.
        val (activity, token) = launchLoggedIn(newEmail()) { Backend.send("POST", "/api/v1/user/activate-promocode/", it, mapOf("promocode" to "SPRING30")) }
        toProfile(activity)
        until(activity) { AppHost.shows(activity, "Promo SPRING30") }
        assertTrue(AppHost.shows(activity, "Valid until"))
        assertTrue(AppHost.shows(activity, "0.0 / 500.0 MB"))
        assertTrue(AppHost.shows(activity, me(token)["email"].asString))
        // The Devices label and its count 1 are separate texts, so both are looked up in the whole
        // text list.
        until(activity) { AppHost.texts(activity).containsAll(listOf("Devices", "1")) }
        assertTrue(AppHost.shows(activity, "Gamma"))
        AppHost.screenshot(activity, File("target/screens/profile-logged-in.png"))
        // restore: billing answers unpaid, nothing is granted
        clickLast(activity, "Restore")
        until(activity) { toasted("Purchases restored") }
        assertTrue(AppHost.shows(activity, "Promo SPRING30"))
        // share and rate open their intents
        clickLast(activity, "Share")
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps the send intent, and that inner intent's text must end with the store
        // link's id=com.tordabex.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.tordabex"))
        clickLast(activity, "Rate")
        assertEquals("market://details?id=com.tordabex", shadowOf(activity).nextStartedActivity.dataString)
        // protocol
        AppHost.click(activity, "Connection protocol")
        until(activity) { AppHost.shows(activity, "Protocols") }
    }

    @Test
    fun promoCodeSheetRejectsAWrongCodeThenActivatesOne() {
        val (activity, token) = launchLoggedIn(newEmail())
        toProfile(activity)
        until(activity) { AppHost.shows(activity, "No subscription") }
        AppHost.click(activity, "Activate promo code")
        until(activity) { AppHost.shows(activity, "Enter a promo code") }
        // the harmless mistake: a code that does not exist
        AppHost.type(activity, "NOPE")
        // The profile item and the sheet's button share this label; clickLast takes the last node,
        // which is the sheet's.
        clickLast(activity, "Activate promo code")
        until(activity) { AppHost.shows(activity, "Promo code not found") }
        AppHost.type(activity, "WELCOME7")
        // Typing a new code clears the not-found error.
        until(activity) { !AppHost.shows(activity, "Promo code not found") }
        clickLast(activity, "Activate promo code")
        // The sheet closing marks success; the profile then shows the new plan, and the backend
        // names the subscription Promo WELCOME7.
        until(activity) { !AppHost.shows(activity, "Enter a promo code") }
        until(activity) { AppHost.shows(activity, "Promo WELCOME7") }
        assertEquals("Promo WELCOME7", Backend.call("GET", "/api/v1/subscription/", token)!!.asJsonObject["name"].asString)
    }

    @Test
    fun promoCodeSheetTellsAUserWhoUsedTheTrialThatItIsUsed() {
        // The trial is activated before launch. For this user WELCOME7 gets the already-used
        // answer, and the subscription stays Trial.
        val (activity, token) = launchLoggedIn(newEmail()) { Backend.send("POST", "/api/v1/subscription/activate-trial", it) }
        toProfile(activity)
        until(activity) { AppHost.shows(activity, "Trial") }
        AppHost.click(activity, "Activate promo code")
        until(activity) { AppHost.shows(activity, "Enter a promo code") }
        AppHost.type(activity, "WELCOME7")
        clickLast(activity, "Activate promo code")
        until(activity) { AppHost.shows(activity, "This promo code has already been used") }
        assertEquals("Trial", Backend.call("GET", "/api/v1/subscription/", token)!!.asJsonObject["name"].asString)
    }

    @Test
    fun logoutAsksFirst() {
        val (activity, token) = launchLoggedIn(newEmail())
        toProfile(activity)
        until(activity) { AppHost.shows(activity, "Account") }
        AppHost.tap(activity, "LogOut Icon")
        until(activity) { AppHost.shows(activity, "Log out?") }
        AppHost.click(activity, "Stay")
        until(activity) { !AppHost.shows(activity, "Log out?") }
        // Choosing Stay keeps the stored token.
        assertNotNull(MMKV.defaultMMKV().decodeString("TOKEN"))
        AppHost.tap(activity, "LogOut Icon")
        until(activity) { AppHost.shows(activity, "Log out?") }
        clickLast(activity, "Log out")
        until(activity) { AppHost.shows(activity, "Log in with QR code") }
        assertNull(MMKV.defaultMMKV().decodeString("TOKEN"))
        // Logging out only drops the local token: the old token still gets 200 from /me.
        assertEquals(200, Backend.send("GET", "/api/v1/user/me/", token).first)
    }

    @Test
    fun removeAccountAsksFirstAndDeletesIt() {
        val (activity, token) = launchLoggedIn(newEmail())
        toProfile(activity)
        until(activity) { AppHost.shows(activity, "Account") }
        AppHost.click(activity, "Delete account?")
        until(activity) { AppHost.shows(activity, "Keep account") }
        AppHost.click(activity, "Keep account")
        until(activity) { !AppHost.shows(activity, "Keep account") }
        assertEquals(200, Backend.send("GET", "/api/v1/user/me/", token).first)
        AppHost.click(activity, "Delete account?")
        until(activity) { AppHost.shows(activity, "Keep account") }
        // clickLast matches the exact text Delete, so the dialog's confirm button is pressed and
        // not the Delete account? item.
        clickLast(activity, "Delete")
        until(activity) { AppHost.shows(activity, "Log in with QR code") }
        // After deletion the same token is refused with 401.
        assertEquals(401, Backend.send("GET", "/api/v1/user/me/", token).first)
    }

    @Test
    fun qrScanApprovesTheCodeAnotherDeviceShows() {
        // Camera permission is granted up front so the scan screen can open.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA)
        val email = newEmail()
        val (activity, _) = launchLoggedIn(email)
        toProfile(activity)
        until(activity) { AppHost.shows(activity, "Account") }
        AppHost.tap(activity, "QR Icon")
        until(activity) { AppHost.shows(activity, "Scan the QR code on the other device") }
        // the other device, logged out, shows its code; this device's camera frame holds it
        val tv = "tv-" + System.nanoTime()
        // The other device starts a QR session through the API. A check answering 409 shows the
        // session is not yet approved.
        val qrAuthId = Backend.call("POST", "/api/v1/auth/qr/start", body = mapOf("deviceId" to tv, "deviceName" to "TV"))!!.asJsonObject["id"].asString
        assertEquals(409, Backend.send("POST", "/api/v1/auth/qr/check", body = mapOf("qrAuthId" to qrAuthId)).first)
        // the camera cannot run here: the frame goes to the analyser the screen sets on it
        val entry = views(activity).filterIsInstance<PreviewView>().single().findViewTreeLifecycleOwner() as ViewModelStoreOwner
        val model = ViewModelProvider(entry)[QrScanViewModel::class.java]
        // a frame in which no code was read approves nothing
        model.scan(null)
        AppHost.run(500)
        assertFalse(model.uiState.success)
        val frame = QrFrame(JSONObject().put("qrAuthId", qrAuthId).toString())
        // The lambda passes a read value to scan only while canScan holds; analyze is handed the
        // synthesized frame.
        BarcodeAnalyser { if (model.uiState.canScan) model.scan(it) }.analyze(frame)
        // the frame is held while the scanner reads it, and handed back after
        assertFalse(frame.closed)
        until(activity) { model.uiState.success }
        // The frame is closed only after the scan has succeeded.
        assertTrue(frame.closed)
        val check = Backend.send("POST", "/api/v1/auth/qr/check", body = mapOf("qrAuthId" to qrAuthId))
        assertEquals(200, check.first)
        // check returns the token without the Bearer prefix, so the prefix is added before asking
        // /me whose it is.
        assertEquals(email, me("Bearer " + JsonParser.parseString(check.second).asJsonObject["token"].asString)["email"].asString)
    }

    @Test
    fun devicesDetachOneAndMakeAnotherPrimary() {
        val email = newEmail()
        val (activity, _) = launchLoggedIn(email)
        val one = "one-" + System.nanoTime()
        val two = "two-" + System.nanoTime()
        val oneToken = Backend.register(email, one, "Phone One")
        val twoToken = Backend.register(email, two, "Phone Two")
        // The queue is bound before any action, so the event sent when Phone One is detached is
        // caught.
        val oneEvents = eventsFor(one)
        toProfile(activity)
        until(activity) { AppHost.shows(activity, "Account") }
        AppHost.click(activity, "Devices")
        until(activity) { AppHost.shows(activity, "Active sessions") && AppHost.shows(activity, "Phone Two") }
        assertTrue(AppHost.shows(activity, "This device"))
        assertTrue(AppHost.shows(activity, "Primary"))
        assertTrue(AppHost.shows(activity, "End other sessions"))
        // detach: the detached device is told and logged out
        AppHost.click(activity, "Phone One")
        until(activity) { AppHost.shows(activity, "Remove device") }
        AppHost.click(activity, "Remove device")
        until(activity) { toasted("Session removed") && !AppHost.shows(activity, "Phone One") }
        // The detached device's token is now refused with 401.
        assertEquals(401, Backend.send("GET", "/api/v1/user/me/", oneToken).first)
        // (the assistant's greeting may come first: it goes to each of the user's devices)
        assertTrue("DEVICE_DETACHED" in generateSequence { oneEvents() }.map { JsonParser.parseString(it).asJsonObject["eventType"].asString }.toList())
        // make the other one primary: this device no longer manages the others
        AppHost.click(activity, "Phone Two")
        until(activity) { AppHost.shows(activity, "Make primary") }
        AppHost.click(activity, "Make primary")
        until(activity) { !AppHost.shows(activity, "Make primary") && !AppHost.shows(activity, "End other sessions") }
        assertTrue(AppHost.shows(activity, "Primary"))
        // the new primary device detaches this one: told so, it is logged out
        Backend.send("DELETE", "/api/v1/user/devices/detach/" + Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID), twoToken)
        until(activity) { activity.appSession.token == null }
        assertNull(MMKV.defaultMMKV().decodeString("TOKEN"))
    }

    @Test
    fun withNoPrimaryDeviceTheProfileOffersThisOneWhichThenEndsTheOtherSessions() {
        val email = newEmail()
        // the primary device was removed from the account; this one and another are left
        val old = "old-" + System.nanoTime()
        val oldToken = Backend.register(email, old, "Old Phone")
        // The hook runs after this device's login. A second device joins and the first one
        // registered detaches itself, leaving this device and Other Phone.
        val (activity, _) = launchLoggedIn(email) {
            val other = "other-" + System.nanoTime()
            Backend.register(email, other, "Other Phone")
            Backend.send("DELETE", "/api/v1/user/devices/detach/$old", oldToken)
        }
        toProfile(activity)
        until(activity) { AppHost.shows(activity, "Primary device") }
        // The last Make primary node is the profile's offer to make this device the primary one.
        clickLast(activity, "Make primary")
        until(activity) { !AppHost.shows(activity, "Primary device") }
        AppHost.click(activity, "Devices")
        until(activity) { AppHost.shows(activity, "Other Phone") && AppHost.shows(activity, "End other sessions") }
        AppHost.click(activity, "End other sessions")
        until(activity) { toasted("Other sessions ended") && !AppHost.shows(activity, "Other Phone") }
    }

    @Test
    fun referralShowsBalanceBuysTheBonusItCoversAndShares() {
        val email = newEmail()
        val (activity, token) = launchLoggedIn(email) {
            // a friend enters this user's code: 100 points for this user
            val friend = Backend.register(newEmail(), "friend-" + System.nanoTime(), "Other Phone")
            // The friend activates this user's own promocode taken from /me.
            Backend.send("POST", "/api/v1/user/activate-promocode/", friend, mapOf("promocode" to me(it)["promocode"].asString))
        }
        val code = me(token)["promocode"].asString
        toProfile(activity)
        AppHost.click(activity, "Referral program")
        until(activity) { AppHost.shows(activity, "Invite friends") && AppHost.shows(activity, "100 / 300") }
        assertTrue(AppHost.shows(activity, code))
        assertTrue(AppHost.shows(activity, "100 / 100"))
        // enough for 7 days, not for a month: one buy button
        assertEquals(1, AppHost.texts(activity).count { it == "Buy with points" })
        AppHost.click(activity, "Buy with points")
        until(activity) { AppHost.shows(activity, "Premium is extended by 7 days") }
        // After the buy, the balance label falls to 0 / 300, and the backend names the
        // subscription 7 days.
        until(activity) { AppHost.shows(activity, "0 / 300") }
        assertEquals("7 days", Backend.call("GET", "/api/v1/subscription/", token)!!.asJsonObject["name"].asString)
        AppHost.click(activity, "OK")
        // share the code
        AppHost.tap(activity, "Copy icon")
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(activity.getString(R.string.referral_copy_text, code), share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString())
        // the promo code sheet
        AppHost.click(activity, "Activate promo code")
        until(activity) { AppHost.shows(activity, "Enter a promo code") }
    }

    // ---- helpers ----

    /** Runs the app until [done] holds; else fails with what the screen shows (and a PNG of it under target/failures/). */
    private fun until(activity: Activity, done: () -> Boolean) {
        // Uses runUntil's default limit. On timeout the screenshot is taken before fail, so the
        // picture shows the state that failed.
        if (AppHost.runUntil(done = done)) return
        AppHost.screenshot(activity, File("target/failures/${test.methodName}.png"))
        fail("not shown in time; on screen: ${AppHost.texts(activity)}")
    }

    /** Whether the app asked for a toast with [text] ([times] times): a toast asked for while another shows is dropped, as the code does. */
    private fun toasted(text: String, times: Int = 1) =
        shadowOf(AppHost.app).broadcastIntents.count { it.action == "MAKE_TOAST" && text in it.getStringExtra("text").orEmpty() } >= times

    /**
     * nanoTime gives each call a fresh address, keeping accounts apart across tests.
     */
    private fun newEmail() = "u" + System.nanoTime() + "@mail.test"

    /**
     * Throws when no mail was sent; otherwise the code is the trimmed text after the last ": ".
     * For example, "code: 4821" gives 4821.
     */
    private fun codeIn(mail: String?) = mail!!.substringAfterLast(": ").trim()

    /**
     * Fetches the account behind a token from /me; an empty answer fails through the non-null
     * assertion.
     */
    private fun me(token: String): JsonObject = Backend.call("GET", "/api/v1/user/me/", token)!!.asJsonObject

    /** This device logged in as [email] (token stored as the app stores it, info screens already seen), then MainActivity. */
    private fun launchLoggedIn(email: String, before: (String) -> Unit = {}): Pair<MainActivity, String> {
        // prepareDevice supplies the device id for the login. Backend.login returns a Bearer
        // token, and the prefix is stripped so the hook and the caller get the bare token.
        val token = Backend.login(email, AppHost.prepareDevice(), deviceName = Util.getDeviceName()).removePrefix("Bearer ")
        before(token)
        // Launched only after the hook, so anything it changed on the backend is there when the
        // app first loads.
        return AppHost.launch().get() to token
    }

    private fun toProfile(activity: Activity) {
        // NOT CONNECTED on Home means the app has loaded; only then is the profile tab tapped.
        until(activity) { AppHost.shows(activity, "NOT CONNECTED") }
        AppHost.tap(activity, "Bottom Nav Profile")
        until(activity) { AppHost.shows(activity, "Profile") }
    }

    /** Events the backend publishes to [deviceId]'s routing key from now on; each call takes the next one (or null). */
    private fun eventsFor(deviceId: String): () -> String? {
        // Connects to a broker on localhost. queueDeclare with no arguments makes a server-named
        // exclusive queue, bound to mobile-exchange with the device id as key.
        val channel = ConnectionFactory().apply { host = "localhost" }.newConnection().createChannel()
        val queue = channel.queueDeclare().queue
        channel.queueBind(queue, "mobile-exchange", deviceId)
        // basicGet with autoAck true removes each message as it is read, and gives null once the
        // queue is empty.
        return { channel.basicGet(queue, true)?.body?.decodeToString() }
    }

    private fun readQr(png: File): String {
        // Reads the PNG's ARGB pixels row by row, with scan width equal to the image width. zxing
        // binarizes and decodes them, and decode throws when no code is found.
        val image = ImageIO.read(png)
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels)))).text
    }


    /** Every view of every window (sheets and dialogs have windows of their own). */
    private fun views(activity: Activity): List<View> {
        // Collects views depth-first, each parent before its children.
        val found = mutableListOf<View>()
        fun walk(v: View) { found += v; if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        // WindowManagerGlobal keeps every attached window's root in its private mViews, read here
        // by reflection. If that list is empty, only the activity's decor view is walked.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val roots = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
        roots.filterIsInstance<View>().ifEmpty { listOf(activity.window.decorView) }.forEach { walk(it) }
        return found
    }

    /** The keyboard's Done on the focused text field. */
    private fun imeDone(activity: Activity) {
        // Invokes the first node carrying an IME action, as pressing Done would; the 300 ms run
        // lets its effect arrive.
        AppHost.nodes(activity).first { SemanticsActions.OnImeAction in it.config }.config[SemanticsActions.OnImeAction].action!!.invoke()
        AppHost.run(300)
    }

    /** Clicks around the last node showing [text]: the one in the sheet or dialog on top. */
    private fun clickLast(activity: Activity, text: String) =
        AppHost.clickAround(AppHost.nodes(activity).last { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { text == it.text } == true })

    /** A camera frame (YUV_420_888, its Y plane drawn from a QR code of [content]) as CameraX hands it to an analyser. */
    private class QrFrame(content: String) : ImageProxy {
        // Edge of the square frame in pixels. The QR matrix is encoded at this size, so each
        // matrix cell maps to one Y byte.
        private val size = 400
        private val luminance = ByteBuffer.wrap(ByteArray(size * size).also { y ->
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
            // BitMatrix.get takes the column then the row. Dark cells get luminance 20 and light
            // ones 235, stored row-major with stride size, so row 2, column 5 lands at index 805.
            for (row in 0 until size) for (col in 0 until size) y[row * size + col] = if (matrix.get(col, row)) 20 else 235.toByte()
        })
        // Set by close; the test reads it to see whether the analyser handed the frame back.
        var closed = false
        // getPlanes returns only this Y plane, with one byte per pixel and a row stride of 400.
        private val yPlane = object : Image.Plane() {
            override fun getRowStride() = size
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = luminance
        }
        // The wrapped Image mirrors the proxy's size, format and Y buffer. Its close does nothing,
        // so only the proxy's close is observable.
        private val media = object : Image() {
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = size
            override fun getHeight() = size
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes() = arrayOf(yPlane)
            override fun close() {}
        }
        override fun close() { closed = true }
        override fun getCropRect() = Rect(0, 0, size, size)
        // The crop always stays the whole frame; any rect set is ignored.
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = size
        override fun getWidth() = size
        // Each call returns a new PlaneProxy, but all of them share the one luminance buffer, so
        // its position is shared too.
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override fun getRowStride() = size
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = luminance
        })
        // Reports zero rotation and timestamp, an empty tag bundle and no EXIF data.
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: ExifData.Builder) {}
        }
        override fun getImage(): Image = media
    }
}
