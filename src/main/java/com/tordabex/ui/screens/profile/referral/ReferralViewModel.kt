/*
 * Backs the referral screen by exposing the session's user stream, loading the bonus tariff list
 * once when the view model is created, and buying a tariff paid from balance. Both network calls
 * run on the IO dispatcher in viewModelScope, so they are cancelled when the view model is
 * cleared.
 */
package com.tordabex.ui.screens.profile.referral

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.model.BonusTariff
import com.tordabex.model.User
import com.tordabex.network.repository.UserRepository
import com.tordabex.util.AppSession
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ReferralViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userRepository: UserRepository,
    private val session: AppSession
) : ViewModel() {

    var user: SharedFlow<User?> = session.user

    /**
     * Compose state, so a screen reading tariffList recomposes when the fetch assigns the list.
     */
    private var tariffs by mutableStateOf<List<BonusTariff>>(emptyList())

    init {
        loadTariffs()
    }

    private fun loadTariffs() {
        viewModelScope.launch(Dispatchers.IO) {
            // Failures leave the list empty
            try { tariffs = userRepository.getBonusTariffs() } catch (_: Exception) { }
        }
    }

    val tariffList get() = tariffs

    /**
     * onSuccessBuy receives the same id, runs on the IO thread rather than the main thread, and is
     * called only when buyByBalance returns without throwing.
     */
    fun buyByBalls(id: String, onSuccessBuy: (String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A null session token makes !! throw, which the catch below absorbs, so
                // onSuccessBuy is skipped.
                userRepository.buyByBalance(session.token!!, hashMapOf(
                    "bonusTariffId" to id)
                )
                onSuccessBuy(id)
            } catch (_: Exception) {
                // A failed purchase is ignored
            }
        }
    }

}
