package ma.inar.app.domain.repository

import kotlinx.coroutines.flow.Flow
import ma.inar.app.domain.model.Alert

/**
 * Sync, receipts and the acknowledgement calls are all declared here; only reportReceipts has a
 * default body.
 */
interface AlertRepository {

    suspend fun syncAlerts()

    suspend fun syncFeedAlerts()

    /**
     * Reports locally captured alert receipts.
     *
     * Default no-op so implementations that don't report receipts need not override it.
     */
    suspend fun reportReceipts() {}

    fun observeActiveAlerts(): Flow<List<Alert>>

    suspend fun getAlertById(id: String): Alert?

    suspend fun markAlertResolved(alertId: String)

    suspend fun markExpiredAlerts()

    /**
     * Callers that omit radiusKm search within 50 km of the given point.
     */
    suspend fun getNearbyAlertIds(lat: Double, lon: Double, radiusKm: Int = 50): List<String>

    fun getLastSyncTime(): String?

    fun acknowledgeAlert(alert: Alert)

    fun isAlertAcknowledged(alert: Alert): Boolean
}
