package ma.inar.app.service.sync

import android.content.Context
import android.location.Location
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.time.Instant
import kotlinx.coroutines.tasks.await
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.api.INARApi
import ma.inar.app.data.remote.dto.PositionRequest
import ma.inar.app.service.LiveAlertFeed

/**
 * Reports the device's position in the background, so the server can match alerts against where the
 * citizen actually is.
 *
 * Uses balanced-power priority and skips the report when the device has not moved far enough.
 */
@HiltWorker
class PositionUpdateWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val api: INARApi,
    private val devicePrefs: DevicePreferences,
    private val liveAlertFeed: LiveAlertFeed,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Without a device id there is nothing to report against, and a retry cannot produce one.
        val deviceId = devicePrefs.deviceId ?: return Result.failure()

        return try {
            // Asks for a balanced-power fix, unlike the high-accuracy read in PositionRefresher.
            val location = LocationServices.getFusedLocationProviderClient(applicationContext)
                .getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, CancellationTokenSource().token)
                .await()

            if (location == null) {
                // No fix is not an error.
                return Result.success()
            }
            // With no remembered position, the first fix is always reported.
            if (devicePrefs.hasLocation) {
                val result = FloatArray(1)
                Location.distanceBetween(
                    devicePrefs.lastLatitude, devicePrefs.lastLongitude,
                    location.latitude, location.longitude, result,
                )
                // This threshold matches PositionRefresher but is a separate constant, so the two
                // must be changed together. 99.9 m is skipped and 100 m is sent.
                if (result[0] < MIN_DISPLACEMENT_METERS) {
                    return Result.success()
                }
            }
            report(deviceId, location.latitude, location.longitude, location.accuracy)
            Result.success()
        } catch (_: SecurityException) {
            // Retrying cannot fix a missing permission.
            Result.failure()
        } catch (_: Exception) {
            // Any other failure, including an error thrown by the upload, hands the run back to
            // WorkManager to retry with backoff.
            Result.retry()
        }
    }

    /**
     * A rejected response is not an error here. The remembered position stays unchanged, so the
     * next run measures from the last accepted position.
     */
    internal suspend fun report(deviceId: String, latitude: Double, longitude: Double, accuracyMeters: Float) {
        val response = api.updatePosition(
            deviceId,
            PositionRequest(
                latitude = latitude,
                longitude = longitude,
                accuracyMeters = accuracyMeters,
                timestamp = Instant.now().toString(),
            ),
        )

        if (response.isSuccessful) {
            devicePrefs.setLocation(latitude, longitude)
            // Refresh the alert feed for the new position.
            liveAlertFeed.sync()
        }
    }

    companion object {
        /** Movement below this is not reported. */
        private const val MIN_DISPLACEMENT_METERS = 100f
    }
}
