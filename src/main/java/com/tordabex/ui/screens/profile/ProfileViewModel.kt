/*
 * Backs the profile screen. It re-exposes the login, user, subscription and device flows held by
 * AppSession, and it keeps its own Compose state for QR sign-in, promo-code activation, Google
 * sign-in errors and purchase restoring. Each action launches a coroutine on viewModelScope, calls
 * UserRepository, and writes the outcome into that Compose state or into AppSession. Both sign-in
 * paths, QR and Google, store the returned token under "TOKEN" in the default MMKV and then call
 * appSession.reCheckAuth. QR sign-in takes two steps: loadQrCode obtains an id, then a poller
 * retries checkQrAuth until the server answers normally.
 */
package com.tordabex.ui.screens.profile

import android.content.Context
import android.os.Bundle
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordabex.R
import com.tordabex.connection.ConnectionService
import com.tordabex.model.User
import com.tordabex.model.UserDevice
import com.tordabex.model.UserSubscription
import com.tordabex.network.repository.UserRepository
import com.tordabex.ui.components.ToastType
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.AppSession
import com.tordabex.util.GooglePayIntegration
import com.tordabex.util.UiResult
import com.tordabex.util.Util
import com.tordabex.util.ext.extractDeviceId
import com.tordabex.util.ext.makeAppToast
import com.tencent.mmkv.MMKV
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException
import timber.log.Timber

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val userRepository: UserRepository,
    @ApplicationContext private val ctx: Context,
    private val appSession: AppSession,
    private val connectionService: ConnectionService
) : ViewModel() {
    /**
     * These are the same flow objects AppSession holds, not copies, so the screen observes exactly
     * the session's values.
     */
    val logged: SharedFlow<Boolean?> = appSession.logged
    val failLoad: SharedFlow<Boolean> = appSession.loadSessionError
    val user: SharedFlow<User?> = appSession.user
    val subscription: SharedFlow<UserSubscription?> = appSession.subscription
    // список устройств обновляется вручную
    val devices: MutableStateFlow<List<UserDevice>> = appSession.devices
    /**
     * Both device flows are mutable and shared with AppSession, so any write through them changes
     * the session's state.
     */
    val devicesCount: MutableStateFlow<Int> = appSession.devicesCount

    /**
     * The setter is private, so the screen changes this state only through activatePromo,
     * resetPromoActivateUi and resetPromoErrors.
     */
    var activatePromocodeSheetUiState by mutableStateOf(ActivatePromocodeSheetUIState())
        private set
    /**
     * Tracks QR loading for loadQrCode: loadingQrCode goes true before the request and false in
     * its finally; loadQrCodeError goes true on failure.
     */
    private var uiState by mutableStateOf(ProfileUIState())
    /**
     * Stays null until startQrAuth returns; while it is null the poller waits in 500 ms steps
     * instead of calling the server.
     */
    var qrAuthId by mutableStateOf<String?>(null)
        private set
    /**
     * Keeps the running poll job so that startListenQrAuthResponse can cancel it before it
     * launches a new one.
     */
    private var qrAuthPoller: Job? = null
    /**
     * Set to true once checkQrAuth returns normally and the token has been stored.
     */
    private var qrAuthSuccess by mutableStateOf(false)
    var protocol by mutableStateOf<String?>(null)
        private set
    /**
     * Holds the error message and a flag; state true means an error should be shown.
     * resetGoogleError sets it back to empty text and false.
     */
    var googleAuthError by mutableStateOf(UiResult(text = "", state = false))
        private set
    /**
     * Guards restoreGooglePurchases against starting a second sync while one is already running.
     */
    var restoringPurchases by mutableStateOf(false)
        private set

    private fun startListenQrAuthResponse() {
        // One poller at a time: a reload of the code replaces the earlier one.
        qrAuthPoller?.cancel()
        // The loop ends in only two ways: the break after a normal checkQrAuth return, or
        // cancellation of the job by a newer poller or by viewModelScope.
        qrAuthPoller = viewModelScope.launch(Dispatchers.IO) {
            Timber.i("[Profile Screen] Starting wait QR scanning")
            while (true) {
                try {
                    if (qrAuthId == null) {
                        delay(500)
                    } else {
                        // A normal return counts as a confirmed scan. Any throw, such as an HTTP
                        // error, falls to the catch and is retried.
                        val res = userRepository.checkQrAuth(
                            mutableMapOf(
                                "qrAuthId" to qrAuthId!!
                            )
                        )
                        Timber.i("[Profile Screen] QR successfully scanned")
                        ctx.makeAppToast(
                            text = ctx.getString(R.string.profile_qr_found),
                            type = ToastType.SUCCESS
                        )
                        // The stored value gets a "Bearer " prefix: a token "abc" is saved as
                        // "Bearer abc". It is written before appSession.reCheckAuth runs.
                        MMKV.defaultMMKV().encode("TOKEN", "Bearer ${res.token}")
                        qrAuthSuccess = true
                        appSession.reCheckAuth()
                        break
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Waits 2000 ms after every failure. There is no retry limit, so polling goes
                    // on until success or cancellation.
                    delay(2000)
                }
            }
        }
    }

    // текущие запросы
    fun reloadDevices() {
        // Returns at once. The reload runs on IO inside viewModelScope and stops if the ViewModel
        // is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            Timber.i("[Profile Screen] Reloading devices")
            appSession.loadDevices()
        }
    }

    fun updateUserFCMToken(token: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                Timber.i("[Profile Screen] Attaching FCM token to user")
                // When the session has no token, an empty string is sent as the auth token.
                // Failures are only logged and are not retried.
                userRepository.attachToken(hashMapOf("token" to token), appSession.token ?: "")
                Timber.i("[Profile Screen] FCM token successfully attached")
            } catch (e: Exception) {
                Timber.i("[Profile Screen] FCM token attaching failed", e)
                e.printStackTrace()
            }
        }
    }

    fun reCheckAuth() {
        viewModelScope.launch(Dispatchers.IO) {
            Timber.i("[Profile Screen] Recheck auth")
            appSession.reCheckAuth()
        }
    }

    fun loadProtocol() {
        // Reads the cached protocol synchronously. After registerWithGoogle has run, this picks up
        // the value that method put under the same key.
        protocol = AppCache.get(AppCacheKeys.PROTOCOL)
    }

    /**
     * If the server removal throws, an error toast shows, logout is skipped and the session is
     * kept. Exceptions from logout are swallowed. This runs on viewModelScope's default main
     * dispatcher, not IO.
     */
    fun removeProfile() {
        viewModelScope.launch {
            try {
                // If the token is null, the NullPointerException from !! is caught here too. It
                // shows the same error toast as a server failure, and logout is skipped.
                userRepository.removeUser(appSession.token!!)
            } catch (_: Exception) {
                ctx.makeAppToast(text = ctx.getString(R.string.unknown_error), type = ToastType.ERROR)
                return@launch
            }
            try {
                // Reached only after removeUser has returned without throwing.
                logout()
            } catch (_: Exception) {
            }
        }
    }

    fun restoreGooglePurchases() {
        viewModelScope.launch(Dispatchers.IO) {
            // если уже обновляем покупки
            if (restoringPurchases) return@launch
            try {
                // ставим что уже обновляем покупки
                restoringPurchases = true

                Timber.i("[Profile Screen] Make restoring google purchases")
                try {
                    // Tariffs are fetched before the sync starts. If getTariffs throws, the user
                    // gets the same failure toast as a failed sync.
                    GooglePayIntegration(
                        appSession = appSession,
                        userRepository = userRepository,
                        context = ctx,
                        tariffs = userRepository.getTariffs()
                    ).syncGooglePaySubscription()

                    ctx.makeAppToast(
                        text = ctx.getString(R.string.profile_restore_purchases_success),
                        type = ToastType.SUCCESS
                    )
                    Timber.i("[Profile Screen] Google purchases restored")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.i("[Profile Screen] Google purchases restore error", e)
                    ctx.makeAppToast(
                        text = ctx.getString(R.string.profile_restore_purchases_failed),
                        type = ToastType.ERROR
                    )
                }
            } finally {
                // Runs on every path through the try, success or failure, so restoringPurchases
                // cannot stay true after a sync ends.
                restoringPurchases = false
            }
        }
    }

    fun logout() {
        Timber.i("[Profile Screen] Making logout")
        appSession.logout()
    }

    // загружаем QR-код
    fun loadQrCode() {
        viewModelScope.launch(Dispatchers.IO) {
            Timber.i("[Profile Screen] Start loading QR code")
            // Raised before the request; the finally below lowers it whether startQrAuth succeeds
            // or throws.
            uiState = uiState.copy(loadingQrCode = true)

            try {
                val res = userRepository.startQrAuth(
                    mutableMapOf(
                        "deviceId" to ctx.extractDeviceId(),
                        "deviceName" to Util.getDeviceName(),
                    )
                )
                // The id is assigned before the poller starts, so the first iteration checks at
                // once instead of idling. Each call replaces the id and restarts polling.
                qrAuthId = res.id
                startListenQrAuthResponse()
                Timber.i("[Profile Screen] QR loaded")
            } catch (e: Exception) {
                Timber.i("[Profile Screen] QR loading error", e)
                uiState = uiState.copy(
                    loadQrCodeError = true
                )
            } finally {
                uiState = uiState.copy(
                    loadingQrCode = false
                )
            }
        }
    }

    fun resetPromoActivateUi() {
        // Replaces the whole sheet state with defaults, which clears success as well as the error
        // flags.
        activatePromocodeSheetUiState = ActivatePromocodeSheetUIState()
    }

    fun activatePromo(promo: String) {
        viewModelScope.launch(Dispatchers.IO) {
            Timber.i("[Profile Screen] Start activating promo")
            activatePromocodeSheetUiState = activatePromocodeSheetUiState.copy(activatingPromo = true)
            try {
                // Checked locally before any request. When trialUsed is true, nothing is sent and
                // the sheet shows alreadyUsed. When getUser returns null, the check is skipped and
                // activation goes ahead.
                if (appSession.getUser()?.trialUsed == true) {
                    activatePromocodeSheetUiState = activatePromocodeSheetUiState.copy(
                        alreadyUsed = true,
                        activatingPromo = false
                    )
                    Timber.i("[Profile Screen] Promo activation failed, already used")
                    return@launch
                }

                // A null token throws at !!. That exception is caught below, so the sheet shows
                // useError and a failure event is logged.
                userRepository.activatePromo(
                    mutableMapOf("promocode" to promo),
                    token = appSession.token!!
                )

                activatePromocodeSheetUiState = activatePromocodeSheetUiState.copy(success = true)
                Timber.i("[Profile Screen] Promo successfully activated")
                FirebaseAnalytics.getInstance(ctx)
                    .logEvent("promocode_success", null)
            } catch (e: Exception) {
                Timber.i("[Profile Screen] Promo activation failed", e)
                activatePromocodeSheetUiState = activatePromocodeSheetUiState.copy(
                    useError = true
                )
                FirebaseAnalytics.getInstance(ctx)
                    .logEvent("promocode_failure", null)
            } finally {
                // Also runs after the early return above, so activatingPromo always ends false.
                activatePromocodeSheetUiState = activatePromocodeSheetUiState.copy(activatingPromo = false)
            }
        }
    }

    fun resetPromoErrors() {
        // Clears only the two error flags. success and activatingPromo keep their current values.
        activatePromocodeSheetUiState =
            activatePromocodeSheetUiState.copy(alreadyUsed = false, useError = false)

    }

    fun resetGoogleError() {
        googleAuthError = googleAuthError.copy(text = "", state = false)
    }

    fun registerWithGoogle(email: String, googleId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                Timber.i("[Profile Screen] Start auth with google")
                AppsFlyerLib.getInstance().logEvent(ctx, "af_login", null)
                // The request sends the device id and device name together with the Google
                // credentials, and the platform is fixed to "ANDROID".
                val res = userRepository.registerGoogle(
                    param = mutableMapOf(
                        "email" to email,
                        "credentials" to googleId,
                        "deviceId" to ctx.extractDeviceId(),
                        "deviceName" to Util.getDeviceName()
                    ),
                    platform = "ANDROID"
                )
                MMKV.defaultMMKV().encode("TOKEN", "Bearer ${res.token}")
                // Writes the protocol into AppCache. loadProtocol reads it back from there.
                AppCache.put(AppCacheKeys.PROTOCOL, "GHOSTWALK")
                appSession.reCheckAuth()

                // отмечаем регистрацию в аналитике
                val firebaseAnalytics = FirebaseAnalytics.getInstance(ctx)
                // Logged only after the token has been stored and appSession.reCheckAuth has
                // returned.
                firebaseAnalytics.logEvent("registrationfinish", Bundle().apply {
                    putString("type", "google")
                })
                AppsFlyerLib.getInstance().logEvent(ctx, "af_complete_registration", null)
                ctx.makeAppToast(
                    ctx.getString(R.string.email_auth_screen_enter_code_success),
                    ToastType.SUCCESS
                )
                Timber.i("[Profile Screen] Successfully authed with google")
            } catch (e: HttpException) {
                Timber.i("[Profile Screen] Auth with google failed", e)
                // message() is the HTTP status message of the Retrofit response. "MAX_DEVICES"
                // maps to the max-devices text, and any other message maps to the generic error.
                if (e.message() == "MAX_DEVICES") {
                    googleAuthError =
                        googleAuthError.copy(ctx.getString(R.string.auth_error_max_devices), true)
                } else {
                    googleAuthError =
                        googleAuthError.copy(ctx.getString(R.string.unknown_error), true)
                }
            } catch (e: Exception) {
                // Catches every other exception, including one thrown after the token was stored,
                // such as from analytics or the toast. In that case the generic error shows even
                // though the token was saved.
                googleAuthError = googleAuthError.copy(ctx.getString(R.string.unknown_error), true)
            }
        }
    }
}
