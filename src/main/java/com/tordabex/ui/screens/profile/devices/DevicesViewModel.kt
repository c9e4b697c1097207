/*
 * Backs the devices screen with Compose state: it fetches the account's devices, puts the one
 * whose id matches this device into myDevice, and sends detach, set-primary and
 * clear-other-sessions requests. Each action runs on the IO dispatcher in viewModelScope and
 * reports by toast or caller callback. Loading flags are set before the coroutine starts and reset
 * in finally, so they clear on success or failure.
 */
package com.tordabex.ui.screens.profile.devices

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tordabex.R
import com.tordabex.model.UserDevice
import com.tordabex.network.repository.UserRepository
import com.tordabex.ui.components.ToastType
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tordabex.util.AppSession
import com.tordabex.util.ext.extractDeviceId
import com.tordabex.util.ext.makeAppToast
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class DevicesViewModel @Inject constructor(
    private val appSession: AppSession,
    private val userRepository: UserRepository,
    @ApplicationContext val context: Context
) : ViewModel() {

    var myDevice by mutableStateOf<UserDevice?>(null)
        private set
    var devices by mutableStateOf<List<UserDevice>>(emptyList())
        private set
    /**
     * Null until loadDevices first runs, then true during a fetch and false after it, so the UI
     * can tell "never loaded" from "loaded".
     */
    var deviceLoading by mutableStateOf<Boolean?>(null)
        private set
    var cleanDevicesLoad by mutableStateOf(false)
        private set

    /**
     * A missing token makes !! throw inside the try, giving the error toast; cb runs only after
     * success, on the IO dispatcher.
     */
    fun detachDevice(deviceId: String, cb: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                userRepository.detachDevice(
                    token = AppCache.get(AppCacheKeys.TOKEN)!!,
                    deviceId = deviceId
                )
                context.makeAppToast(
                    context.getString(R.string.session_removed),
                    ToastType.SUCCESS
                )
                cb()
            } catch (e: Exception) {
                context.makeAppToast(
                    context.getString(R.string.session_remove_error),
                    ToastType.ERROR
                )
            }
        }
    }

    fun setPrimaryDevice(deviceId: String, cb: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // On failure an error toast shows, and cb is not called.
                userRepository.setPrimary(AppCache.get(AppCacheKeys.TOKEN)!!, deviceId)
                cb()
            } catch (_: Exception) {
                context.makeAppToast(context.getString(R.string.unknown_error), ToastType.ERROR)
            }
        }
    }

    fun loadDevices() {
        deviceLoading = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val newDevices = mutableListOf<UserDevice>()
                newDevices.addAll(userRepository.getDevices(AppCache.get(AppCacheKeys.TOKEN)!!))
                // The current device is shown separately from the other sessions
                myDevice = newDevices.firstOrNull { it.deviceId == context.extractDeviceId() }
                // Removing by the same id as the lookup keeps myDevice out of devices; with no
                // match, myDevice becomes null and the list stays whole.
                newDevices.removeIf { it.deviceId == context.extractDeviceId() }
                devices = newDevices
            } catch (e: Exception) {
                // On failure myDevice and devices keep their previous values.
                e.printStackTrace()
            } finally {
                deviceLoading = false
            }
        }
    }

    fun cleanOtherSession() {
        cleanDevicesLoad = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Unlike the other calls, the token comes from appSession; a null token throws and
                // shows the error toast.
                userRepository.cleanDevices(
                    mutableMapOf(
                        "nowDeviceId" to context.extractDeviceId(),
                    ),
                    appSession.token!!,
                )
                // loadDevices launches its own coroutine and returns at once, so the toast and
                // cleanDevicesLoad = false come before the refreshed list.
                loadDevices()
                context.makeAppToast(
                    context.getString(R.string.other_sessions_cleaned),
                    ToastType.SUCCESS
                )
            } catch (_: Exception) {
                context.makeAppToast(
                    context.getString(R.string.other_sessions_clean_error),
                    ToastType.ERROR
                )
            } finally {
                cleanDevicesLoad = false
            }
        }
    }
}
