/*
 * Stores each new Firebase messaging token in AppCache and turns each incoming message that
 * carries a notification payload into a system notification, posted on the channel MainApplication
 * creates at startup.
 */
package com.tordabex

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.tordabex.util.AppCache
import com.tordabex.util.AppCacheKeys

class FMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // A later token overwrites the one stored under FCM_TOKEN, so the cache holds only the
        // latest.
        AppCache.put(AppCacheKeys.FCM_TOKEN, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Data-only messages have no notification part, so nothing is shown for them.
        message.notification?.let {
            val notificationBuilder = NotificationCompat.Builder(this, MainApplication.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)

            notificationBuilder.setContentTitle(it.title)
            notificationBuilder.setContentText(it.body)

            val notificationManager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The fixed id 1 makes each new notification replace the one still shown instead of
            // stacking.
            notificationManager.notify(1, notificationBuilder.build())
        }
    }
}
