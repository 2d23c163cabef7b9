package ma.inar.app.service.sync

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.tasks.await
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.api.INARApi
import ma.inar.app.data.remote.dto.PositionRequest
import ma.inar.app.service.LiveAlertFeed

/**
 * Reads the device's current position and reports it to the server when it has moved far enough.
 *
 * Degrades silently because location is optional: without the permission there is nothing to
 * report, and a failed read or upload is ignored.
 */
@Singleton
class PositionRefresher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: INARApi,
    private val devicePrefs: DevicePreferences,
    private val liveAlertFeed: LiveAlertFeed,
) {

    /**
     * Does nothing without a device id or a location permission. The remembered position changes
     * only after the server accepts a report, so a failed upload is tried again on the next call.
     */
    suspend fun refresh() {
        val deviceId = devicePrefs.deviceId ?: return

        if (!mayReadPosition()) return

        try {
            // Each call uses a fresh token that is never cancelled, so the read ends only when the
            // provider answers. A null fix ends the call with nothing reported.
            val location = LocationServices.getFusedLocationProviderClient(context)
                .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, CancellationTokenSource().token)
                .await()
                ?: return

            val movedMeters = if (devicePrefs.hasLocation) {
                // distanceBetween writes the distance in meters into the first element.
                val result = FloatArray(1)
                Location.distanceBetween(
                    devicePrefs.lastLatitude, devicePrefs.lastLongitude,
                    location.latitude, location.longitude, result,
                )
                result[0]
            } else {
                // With no remembered position yet, the first fix is always reported.
                null
            }

            if (!worthReporting(movedMeters)) return

            val response = api.updatePosition(
                deviceId,
                PositionRequest(
                    latitude = location.latitude,
                    longitude = location.longitude,
                    accuracyMeters = location.accuracy,
                    timestamp = Instant.now().toString(),
                ),
            )

            if (response.isSuccessful) {
                devicePrefs.setLocation(location.latitude, location.longitude)
                // Refresh the alert feed for the new position.
                liveAlertFeed.sync()
            }
        } catch (_: SecurityException) {
            // Permission revoked between the check and the read.
        } catch (e: CancellationException) {
            // On the JVM this is the type that coroutine cancellation throws. It must pass through
            // here before the catch-all below swallows it.
            throw e
        } catch (_: Exception) {
            // Ignored; position reporting is optional.
        }
    }

    /** Either precision is enough. */
    private fun mayReadPosition(): Boolean =
        listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * FOREGROUND_INTERVAL_MS is 2 * 60 * 1000 = 120000 ms, two minutes.
     */
    companion object {
        /** How often to re-report while in the foreground. */
        const val FOREGROUND_INTERVAL_MS = 2 * 60 * 1000L

        /**
         * Reaching the threshold counts as moved: 100 m is reported, 99.9 m is not.
         */
        const val MIN_DISPLACEMENT_METERS = 100f

        /**
         * The reporting decision, with no Android type in it, so it can be tested on its own.
         *
         * Null [movedMeters] means there is no remembered position at all.
         */
        fun worthReporting(movedMeters: Float?): Boolean =
            movedMeters == null || movedMeters >= MIN_DISPLACEMENT_METERS
    }
}
