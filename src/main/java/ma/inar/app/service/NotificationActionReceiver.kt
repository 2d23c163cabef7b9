package ma.inar.app.service

import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ma.inar.app.data.local.DevicePreferences

/**
 * Handles notification action button taps without opening the app.
 *
 * Mark Safe: Cancels the notification and stores the marked-safe status locally.
 * Dismiss: Cancels the notification.
 */
@AndroidEntryPoint
class NotificationActionReceiver : Hilt_NotificationActionReceiver() {
    @Inject
    lateinit var prefs: DevicePreferences

    override fun onReceive(context: Context, intent: Intent) {
        // Hilt injects prefs here, so this call must stay ahead of any use of prefs.
        super.onReceive(context, intent)
        // Intents without an alert id are ignored.
        val alertId = intent.getStringExtra(EXTRA_ALERT_ID) ?: return
        // Cancelling works only on a notification posted under the hashCode of this same alert id.
        val notificationId = alertId.hashCode()

        when (intent.action) {
            ACTION_MARK_SAFE -> {
                cancelNotification(context, notificationId)
                // Store marked-safe status locally
                prefs.setMarkedSafe(alertId, true)
            }
            ACTION_DISMISS -> {
                cancelNotification(context, notificationId)
            }
        }
    }

    private fun cancelNotification(context: Context, notificationId: Int) {
        // A refused cancel must not stop the rest of the action, so marking safe still gets
        // stored.
        try {
            NotificationManagerCompat.from(context).cancel(notificationId)
        } catch (_: SecurityException) {
            // Cancelling is best-effort; nothing else to do if it is refused.
        }
    }

    companion object {
        const val EXTRA_ALERT_ID = "alert_id"
        const val ACTION_MARK_SAFE = "ma.inar.app.action.MARK_SAFE"
        const val ACTION_DISMISS = "ma.inar.app.action.DISMISS"
    }
}
