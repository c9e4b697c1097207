/*
 * Keeps the signed-in session for the app and publishes it through flows that screens collect.
 * init reads or seeds the cached protocol, then runs checkAuth on an IO coroutine. checkAuth
 * checks the cached token against the server, fills the user, subscription and device flows, and
 * reports the result through logged, loadSessionError and sessionLoaded. logout, reloadUser and
 * reloadSubscription change the same flows from their own IO coroutines. checkAuth, logout and
 * reloadSubscription finish with a broadcast to the app's own package so that receivers can read
 * the state again.
 */
package com.tordabex.util

import android.content.Context
import android.content.Intent
import com.tordabex.model.User
import com.tordabex.model.UserDevice
import com.tordabex.model.UserSubscription
import com.tordabex.network.repository.ServerRepository
import com.tordabex.network.repository.SystemRepository
import com.tordabex.network.repository.UserRepository
import com.tencent.mmkv.MMKV
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException
import timber.log.Timber

class AppSession @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userRepository: UserRepository,
    private val systemRepository: SystemRepository,
    private val serverRepository: ServerRepository
) {

    /**
     * Set in init by getEncryptionProtocol, so reading it before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var protocol: String
    /**
     * Set only after getMe succeeds in checkAuth and cleared by logout. reloadUser does not touch
     * it.
     */
    var token: String? = null
        private set

    /**
     * Serializes checkAuth, so the check started by init and a later reCheckAuth cannot interleave
     * their emissions.
     */
    private val checkAuthMutex = Mutex()

    /**
     * null means no check has finished yet; checkAuth or logout then sets it to true or false.
     */
    private val _logged = MutableStateFlow<Boolean?>(null)
    var logged = _logged.asSharedFlow()

    private val _loadSessionError = MutableStateFlow(false)
    var loadSessionError = _loadSessionError.asSharedFlow()

    private val _sessionLoaded = MutableStateFlow(false)
    var sessionLoaded = _sessionLoaded.asSharedFlow()

    private val _user =
        MutableStateFlow<User?>(null)
    var user = _user.asSharedFlow()

    private val _subscription =
        MutableStateFlow<UserSubscription?>(null)
    var subscription = _subscription.asSharedFlow()

    /**
     * The getter hands out the MutableStateFlow itself, not a read-only view.
     */
    private val _devices = MutableStateFlow<List<UserDevice>>(emptyList())
    val devices
        get() = _devices

    private val _devicesCount = MutableStateFlow(0)
    val devicesCount
        get() = _devicesCount

    fun init() {
        getEncryptionProtocol()
        CoroutineScope(Dispatchers.IO).launch {
            checkAuth()
        }
    }

    /**
     * On first run the default is written to AppCache, so later launches read the same value back.
     */
    private fun getEncryptionProtocol() {
        var protocol = AppCache.get(AppCacheKeys.PROTOCOL)
        if (protocol == null) {
            AppCache.put(AppCacheKeys.PROTOCOL, "GHOSTWALK")
            protocol = "GHOSTWALK"
        }
        this.protocol = protocol
    }

    private suspend fun initApplication(token: String) {

        // For example, a device language of "ru" sends "RU", while "de" becomes "DE" and falls
        // back to "EN".
        val currentLanguage = Locale.getDefault().language.uppercase()

        systemRepository.initApplication(
            mutableMapOf(
                "locale" to if (currentLanguage == "RU" || currentLanguage == "EN" || currentLanguage == "CH") currentLanguage else "EN"
            ),
            token
        )
    }

    fun getUser() = _user.value

    fun getSubscription() = _subscription.value

    private suspend fun loadSubscription() {
        try {
            val kv = MMKV.defaultMMKV()
            val token = kv.decodeString("TOKEN")
            // Returns without emitting when there is no user or no token, so the previous
            // subscription stays. The token here comes from the default MMKV instance under
            // "TOKEN".
            if(_user.value == null || token == null) return
            _subscription.emit(userRepository.getSubscription(token))
        } catch (e: Exception) {
            // Any failure clears the subscription to null rather than keeping stale data.
            _subscription.emit(null)
            e.printStackTrace()
        }
    }

    /**
     * Refreshes the user and sets logged to true. On failure the flows stay unchanged, and no
     * broadcast is sent.
     */
    fun reloadUser() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val token = AppCache.get(AppCacheKeys.TOKEN)
                if(token != null) {
                    Timber.i("Auth token found")
                    val user = userRepository.getMe(token)
                    _user.emit(user)
                    _logged.emit(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    suspend fun loadDevices() {
        try {
            // With no cached token, the !! throws a NullPointerException that the catch absorbs,
            // so the previous list and count remain.
            val list = userRepository.getDevices(AppCache.get(AppCacheKeys.TOKEN)!!)
            _devices.emit(list)
            _devicesCount.emit(list.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun checkAuth() {
        checkAuthMutex.withLock {
            _loadSessionError.emit(false)
            val token = AppCache.get(AppCacheKeys.TOKEN)
            try {
                try {
                    Timber.i("Start checking auth...")
                    if (token != null) {
                        Timber.i("Auth token found")

                        // getMe runs first. If it throws, the token field and the flows are not
                        // set.
                        val user = userRepository.getMe(token)
                        this.token = token
                        _user.emit(user)
                        _logged.emit(true)

                        // loadSubscription and loadDevices catch their own errors. Failures from
                        // initApplication or attachToken reach the catches below after logged was
                        // already set to true, and a 401 or 403 there still drops the token.
                        loadSubscription()
                        loadDevices()
                        initApplication(token)
                        if (AppCache.get(AppCacheKeys.FCM_TOKEN) != null) {
                            userRepository.attachToken(
                                hashMapOf("token" to AppCache.get(AppCacheKeys.FCM_TOKEN)!!),
                                token
                            )
                        }
                        Timber.i("User loaded with saved credentials")
                    } else {
                        Timber.i("User is not logged")
                        _logged.emit(false)
                    }
                } catch (e: HttpException) {
                    Timber.w(e, "Auth check failed")
                    e.printStackTrace()
                    // The server rejected the saved token, so it is dropped
                    if(e.code() ==  403 || e.code() == 401) {
                        _logged.emit(false)
                        AppCache.remove(AppCacheKeys.TOKEN)
                    } else {
                        _logged.emit(true)
                        _loadSessionError.emit(true)
                    }
                } catch (e: Exception) {
                    // Non-HTTP failures, such as network errors, set logged according to whether a
                    // token was cached and leave the error flag false.
                    Timber.w(e, "Auth check failed")
                    e.printStackTrace()
                    if (token == null) {
                        _logged.emit(false)
                    } else {
                        _logged.emit(true)
                    }
                }
            } finally {
                // Runs on every outcome. sessionLoaded is never reset to false afterwards.
                _sessionLoaded.emit(true)
                notifyUpdate()
            }
        }
    }

    fun logout() {
        // The token is removed at once. The flows are cleared on IO afterwards, and only then are
        // receivers told.
        AppCache.remove(AppCacheKeys.TOKEN)
        token = null
        CoroutineScope(Dispatchers.IO).launch {
            _logged.emit(false)
            _user.emit(null)
            _subscription.emit(null)
            _loadSessionError.emit(false)
            notifyUpdate()
        }
    }

    fun reloadSubscription() {
        CoroutineScope(Dispatchers.IO).launch {
            loadSubscription()
            notifyUpdate()
        }
    }

    private fun notifyUpdate() {
        val intent = Intent(UPDATE_SESSION_KEY).apply {
            // Setting the package limits delivery to this app's own receivers.
            `package` = context.packageName
        }
        context.sendBroadcast(intent)
    }

    /**
     * Waits on the mutex if a check is already running.
     */
    suspend fun reCheckAuth() {
        checkAuth()
    }

    fun deviceDetached() {
        logout()
        // This broadcast goes out at once on the caller's thread, likely before logout's coroutine
        // clears the flows. Receivers get a second broadcast after that coroutine finishes.
        notifyUpdate()
    }

    companion object {
        /**
         * The intent action that notifyUpdate broadcasts and that receivers filter on.
         */
        const val UPDATE_SESSION_KEY = "SESSION_UPDATE"
    }
}
