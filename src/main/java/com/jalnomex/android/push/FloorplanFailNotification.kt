/*
 * Posts a failure notification for a robot whose buttons each start FloorPlanFailService with an
 * action string and the robot's serial. The handlers pass their answers as pairs of label resource
 * and action, and each pair becomes one button.
 */
package com.jalnomex.android.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.jalnomex.android.NeatoApplication
import com.jalnomex.android.R
import com.jalnomex.android.app.services.FloorPlanFailService

/**
 * The notification of a floor plan failure: the push text with one button per answer, each
 * starting FloorPlanFailService with its action and the robot's serial.
 */
internal object FloorplanFailNotification {
    private const val CHANNEL_ID = "NEATO_DEFAULT_CHANNEL_ID"

    fun show(serial: String, payload: String?, vararg actions: Pair<Int, String>) {
        val context = NeatoApplication.getAppContext()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist from API 26 on; creating one that already exists leaves its settings
            // as they were, so this is done on every call.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Neato", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(payload)
            .setStyle(NotificationCompat.BigTextStyle().bigText(payload))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        for ((label, action) in actions) {
            val intent = Intent(context, FloorPlanFailService::class.java).setAction(action).putExtra("serial", serial)
            // The request code mixes serial and action so each robot's buttons get their own
            // PendingIntent; FLAG_UPDATE_CURRENT refreshes the serial extra of a matching one.
            val pendingIntent = PendingIntent.getService(context, 31 * serial.hashCode() + action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.addAction(0, context.getString(label), pendingIntent)
        }
        // The id is the serial's hash, so a newer failure for the same robot replaces its earlier
        // notification.
        NotificationManagerCompat.from(context).notify(serial.hashCode(), builder.build())
    }
}
