/*
 * Holds subscription-screen state for Compose: tariffs and the Robokassa link are snapshot state
 * written from coroutines on Dispatchers.IO and read through getters. Tariffs come from the cache
 * or the repository. The Google Pay integration is built from the tariffs loaded at the moment
 * initBillingClient runs, so it only sees tariffs that loadTariffs has already filled. Robokassa
 * checkout creates a link and logs a begin-checkout analytics event. Google Pay purchase and
 * restore calls go through the integration object.
 */
package com.tordabex.ui.screens.sub

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.reflect.TypeToken
import com.tordabex.model.Package
import com.tordabex.network.repository.UserRepository
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.AppSession
import com.tordabex.util.GooglePayIntegration
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class SubViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userRepository: UserRepository,
    private val appSession: AppSession
) : ViewModel() {

    private var _tariffs by mutableStateOf<List<Package>>(emptyList())
    val tariffs get() = _tariffs

    private var _robokassaLink by mutableStateOf<String?>(null)
    val robokassaLink get() = _robokassaLink

    /**
     * Stays null until the coroutine in initBillingClient assigns it, and every caller uses a safe
     * call, so purchase or restore requests made earlier do nothing.
     */
    private var googlePayIntegration: GooglePayIntegration? = null

    /**
     * An empty value means no language has been recorded yet; updateLang compares against it to
     * detect locale changes.
     */
    private var _language by mutableStateOf("")

    val user = appSession.user

    fun reloadSub(){
        appSession.reloadSubscription()
    }

    fun initBillingClient() {
        viewModelScope.launch(Dispatchers.IO) {
            googlePayIntegration = GooglePayIntegration(
                appSession,
                userRepository,
                context,
                tariffs
            )
        }
    }

    fun restoreGooglePay() {
        viewModelScope.launch(Dispatchers.IO) {
            googlePayIntegration?.syncGooglePaySubscription()
        }
    }

    /**
     * The first call only records the current locale language. Later calls reload tariffs when it
     * differs: for example, "en" is recorded and the locale is now "ru", so loadTariffs runs and
     * "ru" is stored.
     */
    fun updateLang(){
        if(_language.isEmpty()){
            _language=Locale.getDefault().language
            return
        }

        if(_language!=Locale.getDefault().language){
            loadTariffs()
            _language=Locale.getDefault().language
        }
    }

    fun loadTariffs() {
        viewModelScope.launch(Dispatchers.IO) {
            // Instant: show cached tariffs if available
            AppCache.getType<List<Package>>(
                AppCacheKeys.TARIFFS,
                object : TypeToken<List<Package>>() {}.type
            )?.let { cached ->
                _tariffs = cached
                // Any non-null cached list, including an empty one, is used and the network
                // request is skipped.
                return@launch
            }

            try {
                // If the request throws, _tariffs keeps whatever it held before.
                _tariffs = userRepository.getTariffs()
            } catch (e: Exception) {
                // Loading errors are ignored
            }
        }
    }

    fun generateRobokassaLink(tariff: Package?) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Without a session user or a tariff nothing happens, and the current link is left
                // unchanged.
                if (appSession.getUser() != null && tariff != null) {
                    val link = userRepository.createRobokassaPaymentLink(
                        appSession.getUser()!!.email,
                        "",
                        tariff.id
                    )

                    _robokassaLink = link

                    val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                    val params = Bundle().apply {
                        putString("product_id", tariff.id)
                        putString("product_name", tariff.localizedName)
                        // Strips the dollar sign, so "$9.99" is sent as "9.99". A null
                        // localizedPrice throws here after the link is already set, so the
                        // analytics event is skipped but the link remains.
                        putString(FirebaseAnalytics.Param.PRICE, tariff.localizedPrice!!.replace("$",""))
                        putString("revenue", tariff.localizedPrice.replace("$",""))
                        putString(FirebaseAnalytics.Param.CURRENCY, "USD")
                        putString(FirebaseAnalytics.Param.PAYMENT_TYPE, "new_cart")
                    }

                    // Отправка события в Firebase Analytics
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params)
                }
            }catch (e:Exception){
                // Errors are ignored
            }
        }
    }

    fun startBuyByGooglePay(tariff: Package, activity: Activity?) {
        // A null activity makes the call return without starting a purchase.
        if(activity==null){
            return
        }
        googlePayIntegration?.startBuyByGooglePay(tariff,activity)
    }

    fun startBuyByGooglePayProduct(tariff: Package, activity: Activity?) {
        if(activity==null){
            return
        }

        // Passes the tariff's Google SKU rather than the Package, so googleSku must be non-null.
        googlePayIntegration?.startBuyByGooglePayProduct(tariff.googleSku!!,activity)
    }

    fun resetRobokassaLink() {
        // Sets robokassaLink back to null until generateRobokassaLink produces another link.
        _robokassaLink = null
    }
}
