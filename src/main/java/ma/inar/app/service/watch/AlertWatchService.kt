package ma.inar.app.service.watch

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ma.inar.app.R
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.service.LiveAlertFeed
import ma.inar.app.service.NotificationChannels
import ma.inar.app.ui.MainActivity

/**
 * Foreground service that keeps the live alert feed running while the app is in the background,
 * for as long as the alert watch is on.
 */
@AndroidEntryPoint
class AlertWatchService : Hilt_AlertWatchService() {

    @Inject lateinit var liveAlertFeed: LiveAlertFeed
    @Inject lateinit var prefs: DevicePreferences

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called first on every start, so startForegroundService is always matched.
        startForegroundNotification()
        // A sticky restart after the watch was turned off ends here.
        if (!prefs.alertWatchEnabled) {
            stopSelf()
            return START_NOT_STICKY
        }
        liveAlertFeed.setWatching(true)
        return START_STICKY
    }

    override fun onDestroy() {
        liveAlertFeed.setWatching(false)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun startForegroundNotification() {
        val open = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(this, NotificationChannels.WATCH)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.watch_notification_title))
            .setContentText(getString(R.string.watch_notification_text))
            .setContentIntent(open)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        // From Android 14 the type given must match the manifest's dataSync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 9001

        /**
         * Starts the watch when [enabled]. Returns whether it was started: not when the watch is
         * off, nor when the system refuses a foreground service from the background.
         */
        fun start(context: Context, enabled: Boolean): Boolean {
            if (!enabled) return false
            return try {
                context.startForegroundService(Intent(context, AlertWatchService::class.java))
                true
            } catch (e: IllegalStateException) {
                false
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, AlertWatchService::class.java))
        }
    }
}
