/*
 * Registers background work with WorkManager: an alert refresh every 15 minutes and a position
 * report every 30 minutes, both waiting for a network connection and a battery that is not low. A
 * one-off alert refresh can also be requested, needing only a connection.
 */
package ma.inar.app.service.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit

/**
 * Schedules the periodic alert refresh and position update work, and one-off alert refreshes.
 */
object SyncScheduler {

    /**
     * These unique work names are what the KEEP policy matches on, so renaming one leaves the old
     * work scheduled alongside a new copy.
     */
    private const val ALERT_REFRESH_WORK = "inar_alert_refresh"
    private const val POSITION_UPDATE_WORK = "inar_position_update"

    /**
     * With KEEP, an existing periodic request under the same name is left as is, so changing
     * intervals or constraints here does not affect work already enqueued on a device.
     */
    fun scheduleAll(context: Context) {
        val wm = WorkManager.getInstance(context)

        // Alert refresh every 15 minutes.
        wm.enqueueUniquePeriodicWork(
            ALERT_REFRESH_WORK,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<AlertRefreshWorker>(15, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .build()
                )
                .build(),
        )

        // Keeps the server's last-known position current.
        wm.enqueueUniquePeriodicWork(
            POSITION_UPDATE_WORK,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<PositionUpdateWorker>(30, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(true)
                        .build()
                )
                .build(),
        )
    }

    /** Runs one alert refresh now, marked as asked for by the citizen. */
    fun syncNow(context: Context) {
        // This is a plain enqueue, not unique work, so each call adds another run. The input flag
        // lets AlertRefreshWorker tell this run from the periodic ones, which carry no input data.
        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequestBuilder<AlertRefreshWorker>()
                .setInputData(workDataOf(AlertRefreshWorker.KEY_ASKED_BY_CITIZEN to true))
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
        )
    }
}
