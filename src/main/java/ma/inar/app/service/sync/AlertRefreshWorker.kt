package ma.inar.app.service.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.service.LiveAlertFeed

/**
 * Pulls the live alert list and records the time of a successful sync.
 *
 * Unless `KEY_ASKED_BY_CITIZEN=true` is passed in the input data, the worker skips when the
 * live feed already keeps itself up to date.
 */
@HiltWorker
class AlertRefreshWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val liveAlertFeed: LiveAlertFeed,
    private val devicePrefs: DevicePreferences,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val askedByCitizen = inputData.getBoolean(KEY_ASKED_BY_CITIZEN, false)
        // A missing flag counts as false. Only a citizen request forces a sync while the live feed
        // is current.
        if (!askedByCitizen && liveAlertFeed.keepsUpToDate) {
            return Result.success()
        }
        return if (liveAlertFeed.sync()) {
            // The time is stored only on success, so a failed sync keeps the last good timestamp.
            devicePrefs.lastSyncTimestamp = System.currentTimeMillis()
            Result.success()
        } else {
            // WorkManager reruns the work later under its backoff policy.
            Result.retry()
        }
    }

    companion object {
        const val KEY_ASKED_BY_CITIZEN = "asked_by_citizen"
    }
}
