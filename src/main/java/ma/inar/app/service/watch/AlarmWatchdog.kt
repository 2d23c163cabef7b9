package ma.inar.app.service.watch

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A [Watchdog] on the system alarm clock: an elapsed-realtime wakeup alarm that reaches
 * [WatchdogReceiver], also while the device dozes.
 */
@Singleton
class AlarmWatchdog @Inject constructor(
    @ApplicationContext private val context: Context,
) : Watchdog {

    override fun schedule(delayMs: Long) {
        val alarms = context.getSystemService(AlarmManager::class.java) ?: return
        // The same PendingIntent every time, so setting it again replaces the pending alarm.
        alarms.setAndAllowWhileIdle(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + delayMs,
            alarmIntent(),
        )
    }

    override fun cancel() {
        context.getSystemService(AlarmManager::class.java)?.cancel(alarmIntent())
    }

    private fun alarmIntent(): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, WatchdogReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
}
