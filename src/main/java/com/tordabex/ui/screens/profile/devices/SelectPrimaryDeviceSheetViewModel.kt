/*
 * Sends the primary-device request on the IO dispatcher and reports its progress through load:
 * null before any request, true while one runs, false once it ends either way.
 */
package com.tordabex.ui.screens.profile.devices

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.network.repository.UserRepository
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class SelectPrimaryDeviceSheetViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    var load by mutableStateOf<Boolean?>(null)
        private set

    fun setPrimaryDevice(deviceId: String?, cb: () -> Unit) {
        // A null id starts nothing, so load stays as it was and cb never runs.
        if (deviceId == null) return

        viewModelScope.launch(Dispatchers.IO) {
            try {
                load = true
                userRepository.setPrimary(AppCache.get(AppCacheKeys.TOKEN)!!, deviceId)
                // Reached only if setPrimary returns normally; any Exception skips cb and is
                // discarded, and finally still resets load.
                cb()
            } catch (_: Exception) {} finally {
                load = false
            }
        }
    }

}
