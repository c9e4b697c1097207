/*
 * Starts a trial for the signed-in user on the IO dispatcher and records it in analytics. The
 * steps run in order: an attribution event, the repository call with the session token, a session
 * recheck, a Firebase event, and finally cb. Any exception ends the sequence, so cb runs only if
 * every earlier step completes.
 */
package com.tordabex.ui.components.sheets

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordabex.network.repository.UserRepository
import com.tordabex.util.AppSession
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class ActivateTrialSheetViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val appSession: AppSession,
    @ApplicationContext private val context: Context
) : ViewModel() {
    /**
     * The work runs in viewModelScope. If the view model is cleared first, the coroutine is
     * cancelled and cb is not called.
     */
    fun activateTrial(cb: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // This event is logged before the server call, so it is sent even when starting
                // the trial then throws.
                AppsFlyerLib.getInstance().logEvent(context, "af_start_trial", null)
                // A null token makes !! throw here, and the catch ends the block, so no recheck,
                // event or callback follows.
                userRepository.startTrial(appSession.token!!)
                appSession.reCheckAuth()

                val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                // Each event gets a fresh random order id. The two dates come from separate
                // Instant.now() calls, so the finish is three days after the start plus any time
                // elapsed between the calls.
                val bundle = Bundle().apply {
                    putString("order_id", UUID.randomUUID().toString())
                    putString("date_start", Instant.now().toString())
                    putString("date_finish", Instant.now().plus(3, ChronoUnit.DAYS).toString())
                }
                firebaseAnalytics.logEvent("free_purchase", bundle)

                // cb is invoked on the IO dispatcher thread, not the main thread.
                cb()
            } catch (e: Exception) {
                // Failures are ignored; the callback is simply not invoked
            }
        }
    }
}
