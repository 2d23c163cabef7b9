package ma.inar.app.data.repository

import java.time.Instant
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.transformLatest
import ma.inar.app.data.geo.GeoJsonParser
import ma.inar.app.data.geo.ParsedZone
import ma.inar.app.data.images.AlertImageStore
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.local.dao.AlertDao
import ma.inar.app.data.remote.api.INARApi
import ma.inar.app.data.remote.dto.AlertDto
import ma.inar.app.data.remote.dto.ReceiptsRequest
import ma.inar.app.data.remote.dto.ReceivedAlert
import ma.inar.app.data.remote.dto.toAlertImages
import ma.inar.app.data.remote.dto.toDomain
import ma.inar.app.data.remote.dto.toEntity
import ma.inar.app.data.remote.dto.toGradeContentEntity
import ma.inar.app.domain.model.Alert
import ma.inar.app.domain.model.AlertImage
import ma.inar.app.domain.model.AlertZone
import ma.inar.app.domain.repository.AlertRepository

/**
 * Owns the alert feed: fetches from the API, local persistence, acknowledgements,
 * receipts and the citizen-severity derivation from the device's last location.
 */
@Singleton
class AlertRepositoryImpl @Inject constructor(
    private val dao: AlertDao,
    private val api: INARApi,
    private val prefs: DevicePreferences,
    private val images: AlertImageStore
) : AlertRepository {

    /**
     * Emits the cached alerts that have not expired yet, and emits again once the
     * earliest remaining `expiresAt` passes, so an expired alert drops off an open
     * screen without waiting for the cache to change.
     */
    override fun observeActiveAlerts(): Flow<List<Alert>> =
        dao.observeActiveAlerts()
            .transformLatest {
                // Each pass re-filters the same DAO list against a fresh clock. transformLatest
                // cancels this loop as soon as the DAO emits a new list, so a pass never outlives
                // its data.
                while (true) {
                    val now = Instant.now().toEpochMilli()
                    val current = it.filter { row ->
                        row.alert.expiresAt == null || row.alert.expiresAt > now
                    }
                    emit(current.map { row -> enrichWithCitizenSeverity(row.toDomain()) })

                    // With no expiry left there is nothing to wait for. Returning ends this block
                    // until the next DAO emission.
                    val nextEnd = current.mapNotNull { row -> row.alert.expiresAt }.minOrNull()
                        ?: return@transformLatest

                    // Example: an expiry 300 ms away waits 1000 ms, and one already past also
                    // waits 1000 ms.
                    delay((nextEnd - now).coerceAtLeast(MIN_WAIT_FOR_AN_END_MS))
                }
            }
            .distinctUntilChanged()

    override suspend fun getAlertById(id: String): Alert? {
        val alert = dao.getAlertById(id)?.toDomain() ?: return null
        return enrichWithCitizenSeverity(alert)
    }

    /**
     * Derive the citizen-facing reading from the user's last-known location: the highest
     * `impact` over the alert's zones the user is inside. The alert is returned unchanged
     * when unlocated, outside every zone, or when its stored citizen severity is already
     * at least as high.
     */
    private fun enrichWithCitizenSeverity(alert: Alert): Alert {
        if (!prefs.hasLocation) return alert

        val citizen = computeCitizenSeverity(prefs.lastLatitude, prefs.lastLongitude, alert.zones)
            ?: return alert

        val floor = alert.citizenSeverity
        // The stored value acts as a floor. An equal derived grade keeps the original object, so
        // distinctUntilChanged sees no change.
        if (floor != null && citizen <= floor) return alert

        return alert.copy(citizenSeverity = citizen)
    }

    /**
     * Max `impact` across the alert's zones whose geometry contains (lat, lon),
     * using the same [GeoJsonParser] the map renders with.
     */
    private fun computeCitizenSeverity(
        lat: Double,
        lon: Double,
        zones: List<AlertZone>
    ): Int? {
        var best: Int? = null
        for (zone in zones) {
            val impact = zone.impact ?: continue  // null impact → safe to skip
            val parsed = GeoJsonParser.parse(zone.geojson, zone.radiusMeters) ?: continue
            val contains = when (parsed) {
                is ParsedZone.Circle ->
                    haversineMeters(lat, lon, parsed.center.latitude, parsed.center.longitude) <=
                        parsed.radiusMeters
                is ParsedZone.Polygon ->
                    pointInPolygon(lat, lon, parsed.points.map { p -> p.latitude to p.longitude })
            }
            // Strictly greater, so on equal impacts the first containing zone is kept. The value
            // is the same either way.
            if (contains && (best == null || impact > best)) best = impact
        }
        return best
    }

    private fun haversineMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // The mean Earth radius is in meters, so the result compares directly with `radiusMeters`.
        // Example: one degree of latitude gives about 111,195 m.
        val earthRadius = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLon / 2).pow(2)
        return earthRadius * 2 * asin(sqrt(a))
    }

    /** Ray-casting point-in-polygon over (lat, lon) ring vertices. */
    private fun pointInPolygon(lat: Double, lon: Double, ring: List<Pair<Double, Double>>): Boolean {
        var inside = false
        // j starts at the last vertex, so the closing edge from the last point back to the first
        // is tested too.
        var j = ring.size - 1
        for (i in ring.indices) {
            val yi = ring[i].first
            val xi = ring[i].second
            val yj = ring[j].first
            val xj = ring[j].second
            // The first clause needs yi and yj on opposite sides of lat, so yj != yi and the
            // division below never divides by zero.
            val crosses = (yi > lat) != (yj > lat) &&
                lon < (xj - xi) * (lat - yi) / (yj - yi) + xi
            if (crosses) inside = !inside
            j = i
        }
        return inside
    }

    override suspend fun syncAlerts() {
        val allAlerts = mutableListOf<AlertDto>()
        var currentPage = 1
        val perPage = 50
        var hasMore: Boolean
        do {
            val response = api.listAlerts(page = currentPage, perPage = perPage)
            // A page without data stops paging. The alerts gathered so far are still written.
            val pageData = response.data ?: break
            allAlerts.addAll(pageData)
            val total = response.meta?.total ?: pageData.size
            // Example: total 120 at 50 per page takes three calls (50, 50, 20). Without `meta`,
            // total equals the first page size, so only one page is fetched.
            hasMore = allAlerts.size < total && pageData.size >= perPage
            currentPage++
        } while (hasMore)

        // An empty result returns before any delete, leaving the cache and `lastSyncTime`
        // untouched.
        if (allAlerts.isEmpty()) return

        val entities = allAlerts.map { it.toEntity() }
        val zones = allAlerts.flatMap { alert ->
            alert.zones.map { it.toEntity(alert.id) }
        }
        dao.upsertAlerts(entities)
        // Zones are replaced per alert in this batch, so zones the server dropped disappear.
        // Alerts outside the batch keep theirs.
        entities.forEach { dao.deleteZonesForAlert(it.id) }
        if (zones.isNotEmpty()) dao.upsertZones(zones)
        dao.deleteExpiredAlerts(Instant.now().toEpochMilli())
        dao.deleteOldestBeyondLimit()
        // Evict images last: deleting alerts just now may have orphaned some of them.
        forgetImagesNoLongerShown()
        prefs.lastSyncTime = Instant.now().toString()
    }

    override suspend fun syncFeedAlerts() {
        // No manual regions sends no `regions` parameter at all, rather than an empty string.
        val regionsParam = prefs.manualRegions.ifEmpty { null }?.joinToString(",")
        val locationSent = prefs.hasLocation
        // Both present or both absent.
        val lat = if (locationSent) prefs.lastLatitude else null
        val lon = if (locationSent) prefs.lastLongitude else null
        // Forward the severity filter (capped) as a server-side minimum; omitted at the floor (1).
        val minSeverity = prefs.severityFilter.coerceAtMost(MAX_FEED_MIN_SEVERITY)
            .takeIf { it > 1 }
        // Only sent when followed regions and a location are both available.
        val alwaysRegions = if (prefs.followedRegionsAlways && regionsParam != null && locationSent) {
            true
        } else {
            null
        }
        // Any other setting omits the parameter.
        val sendElsewhere = when (prefs.elsewhereWarnings) {
            DevicePreferences.ELSEWHERE_FEED, DevicePreferences.ELSEWHERE_NOTIFY -> true
            else -> null
        }
        val feedResponse = api.getFeedAlerts(
            regions = regionsParam,
            lat = lat,
            lon = lon,
            minSeverity = minSeverity,
            followed = alwaysRegions,
            elsewhere = sendElsewhere
        )
        // Missing `data` returns before pruning, so the cache stays as it was. An empty list
        // instead clears every active alert below.
        val dtos = feedResponse.data ?: return

        val entities = dtos.map { it.toEntity() }
        val zones = dtos.flatMap { alert -> alert.zones.map { it.toEntity(alert.id) } }
        // Stamp every delivered alert as received before the rows are written.
        entities.forEach { prefs.noteReceived(it.id, DevicePreferences.RECEIPT_LIVE) }
        // Patch + prune: keep only the active alerts the feed returned.
        dao.upsertAlerts(entities)
        entities.forEach { dao.deleteZonesForAlert(it.id) }
        if (zones.isNotEmpty()) dao.upsertZones(zones)
        val received = entities.map { it.id }
        if (received.isEmpty()) dao.deleteAllActiveAlerts() else dao.deleteActiveAlertsNotIn(received)
        dao.deleteExpiredAlerts(Instant.now().toEpochMilli())

        refreshGradeContent(dtos)

        // Evict images last: deleting alerts just now may have orphaned some of them.
        val shownImages = forgetImagesNoLongerShown()
        prefs.lastSyncTime = Instant.now().toString()

        // After `lastSyncTime`, so a slow or failing image download doesn't hold back the sync.
        fetchImages(shownImages)
    }

    /**
     * Reads the images of the alerts still shown from the cache, tells the image store to
     * keep only those, and returns them.
     */
    private suspend fun forgetImagesNoLongerShown(): Map<String, List<AlertImage>> {
        val shown = dao.getShownImages(Instant.now().toEpochMilli())
            .associate { it.alertId to it.imagesJson.toAlertImages() }
        // Keyed by alert id, and only image ids listed here survive in the store.
        images.keepOnly(shown.mapValues { (_, imgs) -> imgs.map { it.id }.toSet() })
        return shown
    }

    private suspend fun fetchImages(shown: Map<String, List<AlertImage>>) {
        for ((alertId, imgs) in shown) {
            for (img in imgs) {
                // Both the full and the reduced file are requested for every image of every shown
                // alert.
                images.file(alertId, img, thumbnail = false)
                images.file(alertId, img, thumbnail = true)
            }
        }
    }

    /**
     * Refresh the per-grade content cache for alerts whose zones carry more than one grade
     * or have a region without bands. An `updated_at` compare gates the fetch, so an
     * unchanged alert isn't fetched again. Best-effort: a failed fetch leaves the last
     * cached content in place.
     */
    private suspend fun refreshGradeContent(feedAlerts: List<AlertDto>) {
        for (dto in feedAlerts) {
            // A zone without `impact` counts at the alert's own severity. Example: impacts [2,
            // null] with severity 3 give {2, 3} and trigger a fetch.
            val carriesGrades = dto.zones.map { it.impact ?: dto.severity }.toSet().size >= 2 ||
                dto.zones.any { it.regionCode != null && it.bands.isEmpty() }
            if (!carriesGrades) continue
            val cachedAt = dao.getGradeContent(dto.id)?.alertUpdatedAt
            if (cachedAt == (dto.updatedAt ?: "")) continue
            try {
                val detail = api.getAlertById(dto.id).data ?: continue
                // Keyed by the feed's `updated_at`, which is what the cache is compared against above.
                dao.upsertGradeContent(detail.copy(id = dto.id, updatedAt = dto.updatedAt).toGradeContentEntity())
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the catch-all below doesn't swallow it and keep the
                // loop running.
                throw e
            } catch (e: Exception) {
                // No connection / transient error: keep the cached content.
            }
        }
        // Runs even when fetches failed, removing content whose alert is no longer cached.
        dao.deleteOrphanGradeContent()
    }

    override fun getLastSyncTime(): String? = prefs.lastSyncTime

    override suspend fun getNearbyAlertIds(lat: Double, lon: Double, radiusKm: Int): List<String> {
        val response = api.listNearbyAlerts(lat, lon, radiusKm)
        return response.data?.map { it.id } ?: emptyList()
    }

    override suspend fun markAlertResolved(alertId: String) {
        dao.markResolved(alertId)
        forgetImagesNoLongerShown()
    }

    override fun acknowledgeAlert(alert: Alert) {
        // Store the grade the citizen saw along with the institutional one.
        prefs.acknowledgeAlert(
            alertId = alert.id,
            citizenGrade = alert.effectiveSeverity,
            alertGrade = alert.severity
        )
        // An acknowledged alert also counts as received.
        prefs.noteAcknowledged(alert.id)
    }

    /**
     * Upload the pending received and acknowledged receipts; they are removed from the
     * queue only when the server confirms.
     */
    override suspend fun reportReceipts() {
        // Without a device id nothing is sent and the queue is kept for a later call.
        val deviceId = prefs.deviceId ?: return
        val (received, acknowledged) = prefs.receiptsToSend()
        if (received.isEmpty() && acknowledged.isEmpty()) return

        val response = api.sendReceipts(
            deviceId,
            ReceiptsRequest(
                received = received.map { (alertId, channel) ->
                    ReceivedAlert(alertId, channel)
                },
                acknowledged = acknowledged
            )
        )
        // Only the lists actually sent are marked. On a failed response, or an exception from the
        // call, they stay queued for the next attempt.
        if (response.isSuccessful) prefs.receiptsWereSent(received, acknowledged)
    }

    override fun isAlertAcknowledged(alert: Alert): Boolean {
        // Acknowledged only if the stored acknowledgement covers the current citizen grade.
        return prefs.acknowledgement(alert.id)
            ?.coversCitizenGrade(alert.effectiveSeverity) == true
    }

    override suspend fun markExpiredAlerts() {
        dao.markExpiredByDeadline(Instant.now().toEpochMilli())
        forgetImagesNoLongerShown()
    }

    private companion object {
        // Max `min_severity` forwarded to the feed API (see syncFeedAlerts).
        const val MAX_FEED_MIN_SEVERITY = 3
        // Lower bound on the wait for the next expiry, so a near or past expiry can't spin.
        const val MIN_WAIT_FOR_AN_END_MS = 1_000L
    }
}
