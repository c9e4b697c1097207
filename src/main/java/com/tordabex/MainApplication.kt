/*
 * Sets up process-wide state once at startup: key-value storage, cached defaults, the notification
 * channel, attribution and crash reporting. MMKV is initialized before the first AppCache call,
 * and the PROTOCOL and OBFS_ENABLED defaults are written after clean() so later reads find them.
 * The channel id in the companion is the one FMessagingService posts to. When memory runs low
 * while the app is visible, MainActivity is brought back to the top of its task.
 */
package com.tordabex

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.os.StrictMode
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.appsflyer.AppsFlyerLib
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys
import com.tencent.mmkv.MMKV
import dagger.hilt.android.HiltAndroidApp
import io.sentry.android.core.SentryAndroid
import timber.log.Timber

@HiltAndroidApp
class MainApplication : Hilt_MainApplication() {

    override fun onCreate() {
        super.onCreate()
        Timber.i("Starting Matreshka VPN, version 4.8.9, code: 327")
        MMKV.initialize(this)
        // Runs before the checks below, so they see the cache as it is after cleaning.
        AppCache.clean()
        // A missing value and "OPEN_VPN" both end as "GHOSTWALK". Any other stored protocol is
        // kept.
        if (AppCache.get(AppCacheKeys.PROTOCOL) == null) {
            AppCache.put(AppCacheKeys.PROTOCOL, "GHOSTWALK")
        } else if (AppCache.get(AppCacheKeys.PROTOCOL) == "OPEN_VPN") {
            AppCache.put(AppCacheKeys.PROTOCOL, "GHOSTWALK")
        }
        // Only an absent flag is set to false. A stored true or false survives restarts.
        if (AppCache.get(AppCacheKeys.OBFS_ENABLED) == null) {
            AppCache.put(AppCacheKeys.OBFS_ENABLED, false)
        }
        buildNotificationChannel()
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        initAppsFlyer()
        // Set up last in onCreate, so an exception thrown by an earlier step happens before crash
        // reporting is installed.
        SentryAndroid.init(this) {
            it.isEnablePerformanceV2 = true
        }
    }

    private fun buildNotificationChannel() {
        Timber.i("Build Notification Channel")
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // IMPORTANCE_HIGH lets notifications on this channel appear as heads-up alerts.
        val mChannel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            NOTIFICATION_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        )
        mChannel.enableLights(true)
        mChannel.setShowBadge(false)
        mChannel.enableVibration(true)
        mChannel.lightColor = Color.WHITE
        // Durations alternate off and on, starting with a delay: a 100 ms wait, then three 200 ms
        // pulses separated by 100 ms pauses, and a final 100 ms pause.
        mChannel.vibrationPattern = longArrayOf(100, 200, 100, 200, 100, 200, 100)
        // This runs on every start with the same id, and it leaves an existing channel's
        // user-changed settings in place.
        manager.createNotificationChannel(mChannel)
    }

    private fun initAppsFlyer() {
        Timber.i("Initialize AppsFlyer")
        // init must come before start. The null argument registers no conversion listener.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this)
        AppsFlyerLib.getInstance().start(this)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context;
     * CLEAR_TOP reuses an existing MainActivity and closes activities above it. Only while the app
     * is in the foreground, so a background app is not brought to the front.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    companion object {
        /**
         * Shared with FMessagingService. Changing it creates a new channel rather than renaming
         * the existing one.
         */
        const val NOTIFICATION_CHANNEL_ID = "MATRESHKA_CHANNEL"
        const val NOTIFICATION_CHANNEL_NAME = "Matreshka VPN"
    }
}
