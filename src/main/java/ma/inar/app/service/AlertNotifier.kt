package ma.inar.app.service

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import ma.inar.app.R
import ma.inar.app.ui.MainActivity

/**
 * Tells the citizen of an alert: its notification on the channel of its grade, and for the high
 * grades the alert itself over other apps.
 *
 * An alert's notification is posted under `alertId.hashCode()`, so a newer one replaces it and
 * [NotificationActionReceiver] and [cancel] can take it back.
 */
object AlertNotifier {

    /** Whether notifications can be shown: allowed, and on Android 13+ permitted. */
    fun canNotify(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED)

    /**
     * Posts the notification of [alertId] on the channel of [severity] ("grade_N"), with Mark safe
     * and Dismiss actions; a tap opens the app at the alert. A [silent] one makes no sound.
     */
    fun showNotification(
        context: Context,
        alertId: String,
        severity: String,
        title: String,
        body: String,
        silent: Boolean,
    ) {
        if (!canNotify(context)) return
        val notificationId = alertId.hashCode()
        val notification = NotificationCompat.Builder(context, NotificationChannels.channelForSeverity(severity))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setSilent(silent)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context, notificationId, alertIntent(context, alertId),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
            )
            .addAction(0, context.getString(R.string.mark_safe), actionIntent(context, alertId, NotificationActionReceiver.ACTION_MARK_SAFE))
            .addAction(0, context.getString(R.string.overlay_dismiss), actionIntent(context, alertId, NotificationActionReceiver.ACTION_DISMISS))
            .build()
        try {
            NotificationManagerCompat.from(context).notify(notificationId, notification)
        } catch (_: SecurityException) {
            // The permission was withdrawn after the check.
        }
    }

    /**
     * Opens the app at [alertId] over whatever is on screen. Returns false when the app may not
     * draw over other apps, and then nothing opens.
     */
    fun launchOverlay(
        context: Context,
        alertId: String,
        severity: String,
        category: String,
        title: String,
        body: String,
    ): Boolean {
        if (!Settings.canDrawOverlays(context)) return false
        context.startActivity(alertIntent(context, alertId))
        return true
    }

    /** Takes back the notification of [alertId]. */
    fun cancel(context: Context, alertId: String) {
        NotificationManagerCompat.from(context).cancel(alertId.hashCode())
    }

    private fun alertIntent(context: Context, alertId: String): Intent =
        Intent(context, MainActivity::class.java).apply {
            putExtra(INARFirebaseService.EXTRA_ALERT_ID, alertId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

    /** The request code is the notification id, so each alert keeps its own action intents. */
    private fun actionIntent(context: Context, alertId: String, action: String): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            alertId.hashCode(),
            Intent(context, NotificationActionReceiver::class.java)
                .setAction(action)
                .putExtra(NotificationActionReceiver.EXTRA_ALERT_ID, alertId),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
}
