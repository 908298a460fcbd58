/*
 * Posts a Firebase Cloud Messaging message as a system notification that reopens MainActivity when
 * tapped. It first makes sure the notification channel exists on Android 8 and later. It then
 * wraps the activity intent in an immutable PendingIntent and builds the notification from the
 * message's title and body, both null when the message has no notification part.
 */
package com.symedor.signply.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.symedor.signply.R
import com.symedor.signply.presentation.MainActivity
import com.google.firebase.messaging.RemoteMessage

/**
 * Shows a pushed message as a notification that opens the app.
 */
object NotificationUtils {
    private const val CHANNEL_ID = "signply_notifications"

    fun createNotification(context: Context, remoteMessage: RemoteMessage) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.notifications),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon_round)
            .setContentTitle(remoteMessage.notification?.title)
            .setContentText(remoteMessage.notification?.body)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        // The current time's low 32 bits serve as the id, so each message gets its own
        // notification instead of replacing the last one. Two messages posted within the same
        // millisecond share an id, and the second replaces the first.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }
}
