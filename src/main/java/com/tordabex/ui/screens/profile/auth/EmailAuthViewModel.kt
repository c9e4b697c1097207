/*
 * Drives a sign-in flow in which an email address is confirmed with a code sent to it. sendCode
 * checks the address, starts a confirmation and keeps its id and the address. reSendCode starts a
 * new confirmation for the stored address. submitCode sends the typed code with that id; when the
 * code is confirmed, it registers the device and stores the returned token. Compose state fields
 * hold the loading flags, the typed code and the success flag for the UI, and reset clears the
 * stored confirmation data.
 */
package com.tordabex.ui.screens.profile.auth

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordabex.R
import com.tordabex.model.EmailConfirmationState
import com.tordabex.network.repository.UserRepository
import com.tordabex.ui.components.ToastType
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.AppSession
import com.tordabex.util.Util
import com.tordabex.util.ext.extractDeviceId
import com.tordabex.util.ext.makeAppToast
import com.tencent.mmkv.MMKV
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.launch
import retrofit2.HttpException
import javax.inject.Inject

@HiltViewModel
class EmailAuthViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userRepository: UserRepository,
    private val appSession: AppSession
) : ViewModel() {

    /**
     * True only while sendCode's network call runs; it is not set while the address is being
     * checked.
     */
    var sendCodeLoading by mutableStateOf(false)
        private set

    /**
     * Set by sendCode or reSendCode from the server response; submitCode sends it with the code
     * and with the registration request.
     */
    private var confirmationId by mutableStateOf<String?>(null)

    /**
     * Set only after sendCode succeeds, so reSendCode can work only after a successful sendCode in
     * this ViewModel.
     */
    private var email by mutableStateOf<String?>(null)

    private var submitAttempts by mutableStateOf(0)

    var submitCodeLoading by mutableStateOf(false)
        private set

    var reSendCodeLoading by mutableStateOf(false)
        private set

    /**
     * Becomes true only when the code is confirmed and registration returns a token; it stays true
     * until reset is called.
     */
    var submitSuccess by mutableStateOf(false)
        private set

    var code by mutableStateOf("")
        private set

    fun updateCode(code: String) {
        this.code = code
    }

    fun submitCode() {
        submitCodeLoading = true
        // Without a confirmation id there is nothing to submit, so the flag is cleared and no
        // request is made.
        if (confirmationId == null) {
            submitCodeLoading = false
            return
        }
        viewModelScope.launch {
            try {
                val response = userRepository.submitEmailConfirmation(
                    hashMapOf("verificationId" to confirmationId!!, "code" to code)
                )
                // Any state other than CONFIRMED returns without a toast or any change; the
                // finally block still clears the code.
                if (response.state == EmailConfirmationState.CONFIRMED) {
                    val tokenResponse = userRepository.registerEmail(
                        mutableMapOf(
                            "verificationId" to confirmationId!!,
                            "deviceId" to context.extractDeviceId(),
                            "deviceName" to Util.getDeviceName()
                        ), "ANDROID"
                    )
                    val mmkv = MMKV.defaultMMKV()
                    // The token is stored with the "Bearer " prefix already added; it and the
                    // protocol value are written before reCheckAuth is called.
                    mmkv.encode("TOKEN", "Bearer ${tokenResponse.token}")
                    AppCache.put(AppCacheKeys.PROTOCOL, "GHOSTWALK")
                    appSession.reCheckAuth()
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                    val bundle = Bundle().apply {
                        putString("type", "email")
                    }
                    firebaseAnalytics.logEvent("registrationfinish", bundle)
                    AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", null)
                    submitSuccess = true
                }
            } catch (e: HttpException) {
                // Branches on Retrofit's HTTP status message, and the first matching substring
                // wins. For example, a message holding both "NO_RETRIES" and "MAX_DEVICES" shows
                // only the attempts toast.
                when {
                    e.message().contains("WRONG_EMAIL_CODE") -> {
                        context.makeAppToast(
                            context.getString(R.string.profile_email_auth_wrong_code),
                            ToastType.ERROR
                        )
                    }
                    e.message().contains("NO_RETRIES") -> {
                        context.makeAppToast(
                            context.getString(R.string.max_enter_code_attempts),
                            ToastType.ERROR
                        )
                    }
                    e.message().contains("MAX_DEVICES") -> {
                        context.makeAppToast(
                            context.getString(R.string.auth_error_max_devices),
                            ToastType.ERROR
                        )
                    }
                    else -> {
                        context.makeAppToast(
                            context.getString(R.string.unknown_error),
                            ToastType.ERROR
                        )
                    }

                }
            } catch (e: Exception) {
                context.makeAppToast(context.getString(R.string.unknown_error), ToastType.ERROR)
            } finally {
                // The entered code is cleared after every attempt, whether it succeeded, was
                // rejected or failed, so each retry starts from an empty field.
                code = ""
                submitCodeLoading = false
            }
        }
    }


    fun reSendCode(
        onSuccess: () -> Unit
    ) {
        reSendCodeLoading = true
        // A toast is shown and nothing is sent if no earlier sendCode stored an address.
        if (email == null) {
            context.makeAppToast(
                "Ошибка. Попробуйте начать снова.",
                ToastType.ERROR
            )
            reSendCodeLoading = false
            return
        }
        viewModelScope.launch {
            try {
                val deviceId = context.extractDeviceId()
                val response = userRepository.startEmailConfirmation(
                    deviceId,
                    mutableMapOf("email" to email!!)
                )
                // The new id replaces the previous one, so later submissions use the latest
                // confirmation. onSuccess runs only after that replacement.
                confirmationId = response.id
                onSuccess()
            } catch (e: Exception) {
                context.makeAppToast(context.getString(R.string.unknown_error), ToastType.ERROR)
            } finally {
                reSendCodeLoading = false
            }
        }
    }

    fun sendCode(
        mail: String,
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            // These analytics events are logged before validation, so they are sent even when the
            // address is then rejected.
            AppsFlyerLib.getInstance().logEvent(context, "af_login", null)
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            firebaseAnalytics.logEvent("registrationstart", null)
            if (mail.isEmpty()) {
                context.makeAppToast(
                    context.getString(R.string.profile_email_auth_wrong_email),
                    ToastType.ERROR
                )
                return@launch
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                context.makeAppToast(
                    context.getString(R.string.profile_email_auth_wrong_email),
                    ToastType.ERROR
                )
                return@launch
            }
            sendCodeLoading = true
            try {
                val deviceId = context.extractDeviceId()
                val response = userRepository.startEmailConfirmation(
                    deviceId,
                    mutableMapOf("email" to mail)
                )
                // The id and the address are stored only after the server accepts the request, and
                // before onSuccess runs.
                confirmationId = response.id
                email = mail
                onSuccess()
            } catch (e: HttpException) {
                e.printStackTrace()
                // A 403 response gets the rate-limit message; every other HTTP error gets the
                // generic one.
                if (e.code() == 403) {
                    context.makeAppToast(
                        context.getString(R.string.profile_email_auth_rate_limit),
                        ToastType.ERROR
                    )
                } else {
                    context.makeAppToast(context.getString(R.string.unknown_error), ToastType.ERROR)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                context.makeAppToast(context.getString(R.string.unknown_error), ToastType.ERROR)
            } finally {
                sendCodeLoading = false
            }
        }
    }

    /**
     * Clears the confirmation id, the address, the success flag and the attempt count. The typed
     * code and the loading flags keep their current values.
     */
    fun reset() {
        confirmationId = null
        submitSuccess = false
        email = null
        submitAttempts = 0
    }
}
