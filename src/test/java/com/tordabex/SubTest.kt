/*
 * Tests the subscription screen end to end under Robolectric: tariffs listed, card and crypto
 * payment links, legal pages, Google Play purchase and restore, and the payment-success dynamic
 * link. Each test registers a user with a per-run unique e-mail through Backend.login, opens
 * MainActivity and waits on rendered text with until, which fails with the screen's texts. For the
 * Play purchase, screenViewModel digs the Sub screen's view model out of the navigation stores.
 * The test then swaps in PlayForThisPurchase as the integration's billing client, marks the token
 * paid at the backend, and calls the private purchase listener directly.
 */
package com.tordabex

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Choreographer
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelStore
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ExternalOfferAvailabilityListener
import com.android.billingclient.api.ExternalOfferInformationDialogListener
import com.android.billingclient.api.ExternalOfferReportingDetailsListener
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import com.tordabex.ui.screens.sub.SubViewModel
import com.tordabex.util.GooglePayIntegration
import java.net.URLEncoder
import java.time.Instant
import java.util.Collections
import java.util.IdentityHashMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The qualifiers fix the screen at 411 by 891 dp for every test, and native graphics mode lets
 * Compose draw real frames.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SubTest {

    /**
     * Compose keeps the Choreographer of the first test with its last frame time while the clock
     * starts again each test: the clock is first run up to that frame, or no frame is drawn.
     */
    private val email = "sub-${System.nanoTime()}@example.com"

    /**
     * Each click here should start one ACTION_VIEW intent; nextStartedActivity reads and removes
     * it, so every check sees only the intent of its own click.
     */
    @Test
    fun tariffsAreListedTheMonthIsBoughtByCardOrCryptoLinkAndTheTermsOpen() {
        val activity = sub(login())
        // All six tariff texts must be on screen at the same time before any click.
        until(activity) { listOf("1 month", "\$4.99", "6 months", "-20%", "1 year", "\$35.99").all { AppHost.shows(activity, it) } }

        AppHost.click(activity, activity.getString(R.string.sub_screen_buy_method_card))
        // The card intent is polled for, whereas the later intents are read straight after their
        // clicks.
        until(activity) { shadowOf(AppHost.app).peekNextStartedActivity() != null }
        val card = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, card.action)
        // The card link carries the local backend's port, the month tariff and the e-mail
        // form-encoded, so the at sign of the address becomes %40.
        assertEquals("http://localhost:${AppHost.backend.port()}/pay?tariffId=t-month-1&email=${URLEncoder.encode(email, "UTF-8")}", card.dataString)

        AppHost.click(activity, activity.getString(R.string.sub_screen_buy_method_crypto))
        val crypto = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, crypto.action)
        // Here the e-mail goes through Uri.encode, and the two parameters come in the opposite
        // order to the card link.
        assertEquals("https://api.vpn-service.example/api/v1/billing/adv-cash/payment-url?email=${Uri.encode(email)}&tariffId=t-month-1", crypto.dataString)

        AppHost.click(activity, activity.getString(R.string.sub_oferta))
        assertEquals("https://vpn-service.example/oferta", shadowOf(AppHost.app).nextStartedActivity.dataString)
        AppHost.click(activity, activity.getString(R.string.sub_conf))
        assertEquals("https://vpn-service.example/confidential", shadowOf(AppHost.app).nextStartedActivity.dataString)
    }

    /**
     * With no purchase made, both clicks must leave no trace after 1.5 s of app time: no intent,
     * no success sheet, no backend subscription and none in the session.
     */
    @Test
    fun googlePlayAndRestoreAnswerUnpaidAndGrantNothing() {
        val token = login()
        val activity = sub(token)
        until(activity) { AppHost.shows(activity, "1 month") }

        AppHost.click(activity, activity.getString(R.string.sub_screen_buy_method_google_pay))
        AppHost.click(activity, activity.getString(R.string.restore_buy))
        AppHost.run(1500)

        assertNull(shadowOf(AppHost.app).peekNextStartedActivity())
        assertFalse(AppHost.shows(activity, activity.getString(R.string.success_pay_header)))
        // The first item of Backend.send's pair is the HTTP status; 404 means the backend holds no
        // subscription for this token.
        assertEquals(404, Backend.send("GET", "/api/v1/subscription/", token).first)
        assertNull(activity.appSession.getSubscription())
    }

    /**
     * Feeds one purchase into the live Sub screen's Play integration and expects the success sheet
     * and a reloaded subscription.
     */
    @Test
    fun playPurchaseSimulatedByTheTestIsValidatedByTheBackendAndTheSubscriptionReloaded() {
        val activity = sub(login())
        // screenViewModel returns null until some navigation entry holds a SubViewModel, so it is
        // polled.
        until(activity) { screenViewModel(activity, SubViewModel::class.java) != null }
        val vm = screenViewModel(activity, SubViewModel::class.java)
        // The integration is a private field read by reflection; it can still be null when the
        // view model is found, hence the second wait.
        val integration = SubViewModel::class.java.getDeclaredField("googlePayIntegration").apply { isAccessible = true }
        until(activity) { integration.get(vm) != null }
        val play = integration.get(vm) as GooglePayIntegration

        // The test's own purchase: it stands in for Play for this one purchase (acknowledged, then
        // listed as the user's subscription) and marks its token paid at the backend stand-in.
        val purchase = Purchase("""{"orderId":"GPA.test","packageName":"com.tordabex","productId":"matreshka_subs",
            "purchaseTime":${System.currentTimeMillis()},"purchaseState":0,"purchaseToken":"play-$email","acknowledged":false}""", "")
        // The purchase token embeds the run's unique e-mail. Setting billingClient before the
        // listener call below means acknowledgement and purchase queries made in response reach
        // this client.
        play.billingClient = PlayForThisPurchase(purchase)
        // The token is marked paid for month-1 before the purchase is delivered, so the backend's
        // check of it can pass.
        AppHost.backend.markPaid(purchase.purchaseToken, "month-1")
        // The private listener is invoked with an OK result and the one purchase, as the billing
        // library does after a completed purchase.
        val listener = GooglePayIntegration::class.java.getDeclaredField("purchasesUpdatedListener").apply { isAccessible = true }
        (listener.get(play) as PurchasesUpdatedListener).onPurchasesUpdated(ok(), mutableListOf(purchase))

        until(activity) { AppHost.shows(activity, activity.getString(R.string.success_pay_header)) }
        until(activity) { activity.appSession.getSubscription() != null }
        // The expiry must lie past now plus 29 × 24 × 3600 = 2,505,600 s; a month's grant passes,
        // while a lapsed or one-week one fails.
        assertTrue(Instant.parse(activity.appSession.getSubscription()!!.expiredAt).isAfter(Instant.now().plusSeconds(29L * 24 * 3600)))
    }

    /**
     * Launches from a payment-success dynamic link for a user with an activated promocode. Expects
     * the success sheet and the promo subscription, and expects the sheet to stay closed
     * afterwards.
     */
    @Test
    fun successDynamicLinkShowsTheSuccessSheetAndReloadsTheSubscription() {
        // the welcome info screens not seen yet: their sheet shows beside the success sheet
        val token = Backend.login(email, AppHost.prepareDevice(), infoScreensSeen = false)
        // The promocode creates the subscription the reload must find; the wait below expects its
        // name, Promo WELCOME7.
        Backend.call("POST", "/api/v1/user/activate-promocode/", token, mapOf("promocode" to "WELCOME7"))
        // As Play services opens the app from a dynamic link: the deep link as data and the
        // resolved link data in the extra the Dynamic Links library reads.
        val deepLink = "https://vpn-service.example/payment/success?tariffId=t-month-1"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setClass(AppHost.app, MainActivity::class.java)
        // The link data is serialized into the intent extra under the key the Dynamic Links
        // library reads, alongside the deep link set as the intent's data.
        SafeParcelableSerializer.serializeToIntentExtra(
            DynamicLinkData("https://tordabex.page.link/pay", deepLink, 0, System.currentTimeMillis(), Bundle(), null),
            intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
        // setup() runs create, start and resume, so the link is handled as on a normal launch.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

        until(activity) { AppHost.shows(activity, activity.getString(R.string.success_pay_header)) }
        until(activity) { activity.appSession.getSubscription()?.name == "Promo WELCOME7" }
        // Continue dismisses the success sheet, and the wait confirms it has left the screen.
        AppHost.click(activity, activity.getString(R.string.continue_next))
        until(activity) { !AppHost.shows(activity, activity.getString(R.string.success_pay_header)) }
        // closed for good: closing the info screens recomposes the activity's content, and the
        // link is not looked up again
        AppHost.tap(activity, "Exit icon")
        // Two seconds of app time give any reopening of the sheet the chance to show before the
        // check.
        AppHost.run(2000)
        assertFalse(AppHost.shows(activity, activity.getString(R.string.success_pay_header)))
    }

    // ---- helpers ----

    /** Registers the test user through the backend and stores the token as EmailAuthViewModel does. */
    private fun login(): String = Backend.login(email, AppHost.prepareDevice()) // the welcome info screens were seen before

    /** MainActivity logged in, then the cart of the bottom bar: the Sub screen. */
    private fun sub(token: String): MainActivity {
        val activity = AppHost.launch().get()
        // Waits until the session holds this test's token and the home screen shows NOT CONNECTED,
        // so navigation starts from a logged-in home.
        until(activity) { activity.appSession.token == token && AppHost.shows(activity, "NOT CONNECTED") }
        // The bottom bar's cart opens the Sub screen; its header confirms the navigation.
        AppHost.tap(activity, "Bottom Nav Cart")
        until(activity) { AppHost.shows(activity, activity.getString(R.string.sub_screen_header)) }
        return activity
    }

    /**
     * Builds a fresh OK result on each call; it is used for the delivered purchase and inside
     * PlayForThisPurchase.
     */
    private fun ok() = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    /** Play as far as the test's one purchase goes: it acknowledges and lists it; anything else is unavailable. */
    private inner class PlayForThisPurchase(private val purchase: Purchase) : BillingClient() {
        // Every call that is not about the test's purchase answers with this BILLING_UNAVAILABLE
        // result.
        private val unavailable = BillingResult.newBuilder().setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE).build()
        // Only the test purchase's token is acknowledged OK; any other token gets unavailable.
        override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) =
            l.onAcknowledgePurchaseResponse(if (p.purchaseToken == purchase.purchaseToken) ok() else unavailable)
        // Every purchase query lists just the test purchase, whatever the params ask for.
        override fun queryPurchasesAsync(p: QueryPurchasesParams, l: PurchasesResponseListener) = l.onQueryPurchasesResponse(ok(), mutableListOf(purchase))
        override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = l.onConsumeResponse(unavailable, p.purchaseToken)
        override fun queryProductDetailsAsync(p: QueryProductDetailsParams, l: ProductDetailsResponseListener) = l.onProductDetailsResponse(unavailable, mutableListOf())
        // Reports itself connected and ready, while startConnection does nothing, so no connection
        // callback is ever delivered.
        override fun getConnectionState() = ConnectionState.CONNECTED
        override fun isReady() = true
        override fun isFeatureSupported(f: String) = unavailable
        override fun launchBillingFlow(a: Activity, p: BillingFlowParams) = unavailable
        override fun showAlternativeBillingOnlyInformationDialog(a: Activity, l: AlternativeBillingOnlyInformationDialogListener) = unavailable
        override fun showExternalOfferInformationDialog(a: Activity, l: ExternalOfferInformationDialogListener) = unavailable
        override fun showInAppMessages(a: Activity, p: InAppMessageParams, l: InAppMessageResponseListener) = unavailable
        // These asynchronous calls never call their listeners back.
        override fun createAlternativeBillingOnlyReportingDetailsAsync(l: AlternativeBillingOnlyReportingDetailsListener) = Unit
        override fun createExternalOfferReportingDetailsAsync(l: ExternalOfferReportingDetailsListener) = Unit
        override fun endConnection() = Unit
        override fun getBillingConfigAsync(p: GetBillingConfigParams, l: BillingConfigResponseListener) = Unit
        override fun isAlternativeBillingOnlyAvailableAsync(l: AlternativeBillingOnlyAvailabilityListener) = Unit
        override fun isExternalOfferAvailableAsync(l: ExternalOfferAvailabilityListener) = Unit
        override fun queryPurchaseHistoryAsync(p: QueryPurchaseHistoryParams, l: PurchaseHistoryResponseListener) = Unit
        override fun queryPurchaseHistoryAsync(t: String, l: PurchaseHistoryResponseListener) = Unit
        override fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) = Unit
        override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) = Unit
        override fun startConnection(l: BillingClientStateListener) = Unit
    }

    /** The view model of [type] a NavHost destination made (the entries keep their stores under the activity's). */
    private fun <T> screenViewModel(activity: ComponentActivity, type: Class<T>): T? {
        // Visited objects are tracked by identity, so cycles end the walk while equal but distinct
        // objects are still searched.
        val seen = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
        fun find(o: Any?, depth: Int): T? {
            // The walk stops at null, past 8 hops from the activity's store, or at an object
            // already seen.
            if (o == null || depth > 8 || !seen.add(o)) return null
            if (type.isInstance(o)) return type.cast(o)
            return when (o) {
                is ViewModelStore -> o.keys().firstNotNullOfOrNull { find(o[it], depth + 1) }
                is Map<*, *> -> o.values.firstNotNullOfOrNull { find(it, depth + 1) }
                is Iterable<*> -> o.firstNotNullOfOrNull { find(it, depth + 1) }
                is Array<*> -> o.firstNotNullOfOrNull { find(it, depth + 1) }
                else -> if (!o.javaClass.name.startsWith("androidx.")) null else generateSequence<Class<*>>(o.javaClass) { it.superclass }
                    .flatMap { it.declaredFields.asSequence() }
                    .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }
                    .firstNotNullOfOrNull { f -> find(runCatching { f.isAccessible = true; f.get(o) }.getOrNull(), depth + 1) }
            }
        }
        return find(activity.viewModelStore, 0)
    }


    /** Runs the app until [done]; else fails with what the screen shows. */
    private fun until(activity: Activity, done: () -> Boolean) {
        // On failure, the message lists the texts AppHost reads from the activity's screen.
        if (!AppHost.runUntil(done = done)) fail("not reached; on screen: ${AppHost.texts(activity)}")
    }
}
