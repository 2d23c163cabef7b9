/*
 * Builds the alert feed screen state by combining active alerts, nearby alert IDs, the chosen
 * region filter, the known regions and the display language into one `AlertFeedUiState`. Each
 * combined emission sorts the alerts, checks the region selection against what is currently
 * available, filters, splits the alerts into near-you and other, and passes the full sorted list
 * to the overlay bubble. Live-feed sync events refresh the sync timestamp and then fetch nearby
 * IDs, which feed back into the combine. Going back online triggers a catch-up sync, and `onShown`
 * re-reads the language and location preferences.
 */
package ma.inar.app.ui.screens.alerts

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ma.inar.app.data.local.ConnectivityMonitor
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.dto.RegionDto
import ma.inar.app.data.remote.dto.displayName
import ma.inar.app.domain.model.Alert
import ma.inar.app.domain.repository.AlertRepository
import ma.inar.app.domain.repository.RegionRepository
import ma.inar.app.service.AlertBubbleService
import ma.inar.app.service.BubbleAlertSummary
import ma.inar.app.service.LiveAlertFeed
import ma.inar.app.ui.util.formatTimeAgo
import ma.inar.app.ui.util.isLocal

@HiltViewModel
class AlertFeedViewModel @Inject constructor(
    private val application: Application,
    private val alertRepository: AlertRepository,
    private val connectivityMonitor: ConnectivityMonitor,
    private val prefs: DevicePreferences,
    private val liveFeed: LiveAlertFeed,
    private val regionRepository: RegionRepository,
) : ViewModel() {

    /**
     * Read from preferences on each access, so a language change is picked up by the next caller,
     * with "fr" used when none is stored.
     */
    val language: String get() = prefs.language ?: "fr"

    private val _uiState = MutableStateFlow(AlertFeedUiState())
    val uiState: StateFlow<AlertFeedUiState> = _uiState.asStateFlow()

    /** Alert IDs near the user (populated on each sync when GPS is available). */
    private val _nearbyIds = MutableStateFlow<Set<String>>(emptySet())

    // Selected region filter (null = no filter)
    private val _selectedRegion = MutableStateFlow<String?>(null)

    // Re-set by onShown so the feed picks up language changes
    private val _shownLanguage = MutableStateFlow(prefs.language ?: "fr")

    /** Connection state of the live feed. */
    val isLiveConnected: StateFlow<Boolean> = liveFeed.isConnected

    // Time zone used to format the last sync time
    internal var zoneId: ZoneId = ZoneId.systemDefault()

    /**
     * The three observers are launched before the first `refresh`, so they are collecting by the
     * time the initial sync runs.
     */
    init {
        observeAlertsAndPartition()
        observeConnectivity()
        observeSyncs()
        // Initial sync.
        refresh()
    }

    /** Combine alerts with nearby IDs, region selection, and resolved regions — single source of truth. */
    private fun observeAlertsAndPartition() {
        viewModelScope.launch {
            // `combine` emits only after all five flows have emitted at least once, so `isLoading`
            // stays at its default until then. After that, a change in any one flow recomputes the
            // whole state.
            combine(
                alertRepository.observeActiveAlerts(),
                _nearbyIds,
                _selectedRegion,
                regionRepository.getRegions(),
                _shownLanguage,
            ) { alerts, nearbyIds, selectedRegion, regions, shownLanguage ->
                // Stable ordering (severity desc, recency desc)
                val sortedAlerts = sortAlertsBySeverityThenRecency(alerts)
                // Built from the sorted alerts, so region chips only list regions that some active
                // alert actually touches.
                val availableRegions = regionFiltersOf(sortedAlerts, regions, shownLanguage)
                val hasLocalAlerts = sortedAlerts.any { alert -> alert.zones.any { it.isLocal } }
                // Clamp stale selections to null
                val effectiveRegion = when {
                    selectedRegion == null -> null
                    // The local-zones filter is kept only while at least one alert has a local
                    // zone. When the last such alert expires, the effective filter drops back to
                    // null.
                    selectedRegion == LOCAL_ZONES -> if (hasLocalAlerts) selectedRegion else null
                    // `availableRegions` is empty when fewer than two region codes are present. So
                    // a feed that covers one region always clears a region selection here.
                    availableRegions.any { it.code == selectedRegion } -> selectedRegion
                    else -> null
                }

                // Apply region filter first
                val regionFiltered = filterByRegion(sortedAlerts, effectiveRegion, nearbyIds)
                // Read directly from preferences, not from a flow, so a location change only shows
                // up on the next emission, sync or `onShown`.
                val hasGps = prefs.hasLocation
                val (nearYou, other) = partitionAlerts(regionFiltered, hasGps, nearbyIds)
                val regionNames = regions.associate { it.code to it.displayName(shownLanguage) }
                _uiState.update {
                    it.copy(
                        alerts = sortedAlerts,
                        nearYouAlerts = nearYou,
                        otherAlerts = other,
                        hasGps = hasGps,
                        isLoading = false,
                        lastSyncTime = formatSyncTime(alertRepository.getLastSyncTime()),
                        regionFilters = availableRegions,
                        selectedRegion = effectiveRegion,
                        regionNames = regionNames,
                        followedRegions = followedRegions(regionNames),
                        hasLocalZones = hasLocalAlerts,
                    )
                }
                // The bubble receives every sorted alert, not the region-filtered or partitioned
                // lists.
                sortedAlerts
            }.collect { alerts ->
                updateBubble(alerts)
            }
        }
    }

    private fun observeConnectivity() {
        viewModelScope.launch {
            // `onEach` comes before `drop(1)`, so the first connectivity value still sets
            // `isOnline`; only the sync for it is skipped.
            connectivityMonitor.isOnline
                .onEach { online -> _uiState.update { it.copy(isOnline = online) } }
                .drop(1) // skip the initial snapshot — init already kicks off the first sync
                .collect { online ->
                // Reconnected: catch up on alerts missed while offline.
                if (online) {
                    // Runs for each later `true` value, that is, each time the device comes back
                    // online.
                    liveFeed.sync()
                }
            }
        }
    }

    private fun observeSyncs() {
        viewModelScope.launch {
            // Reflect every sync in the timestamp and the nearby partition.
            liveFeed.synced.collect {
                // Followed region names are resolved against the names already held in state from
                // the last combine.
                _uiState.update {
                    it.copy(
                        lastSyncTime = formatSyncTime(alertRepository.getLastSyncTime()),
                        hasGps = prefs.hasLocation,
                        followedRegions = followedRegions(it.regionNames),
                    )
                }
                // Runs after the state update. A changed nearby set makes the combine emit again
                // and re-partition the alerts.
                fetchNearbyIds()
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // `isSyncing` is raised before the sync starts and lowered in `finally`, whatever the
            // outcome.
            _uiState.update { it.copy(isSyncing = true) }
            try {
                // The finally block clears isSyncing even when sync throws; the exception still
                // ends the coroutine.
                liveFeed.sync()
            } finally {
                _uiState.update { it.copy(isSyncing = false) }
            }
        }
    }

    fun selectRegion(code: String?) {
        // The raw code stays stored even if the combine clamps it to null. If the region reappears
        // among the alerts, the filter applies again.
        _selectedRegion.value = code
    }

    /** Resolves followed region codes to a-z-sorted display names. */
    private fun followedRegions(regionNames: Map<String, String?>): List<String> =
        prefs.manualRegions
            .map { code -> regionNames[code] ?: code }
            .sorted()

    /** Refresh UI state when the screen becomes visible. */
    fun onShown() {
        // Pushing the current language into the combine re-resolves region and chip names in that
        // language.
        _shownLanguage.value = language
        _uiState.update {
            it.copy(
                hasGps = prefs.hasLocation,
                followedRegions = followedRegions(it.regionNames),
            )
        }
    }

    /** Fetch nearby alert IDs using stored GPS coordinates. */
    private suspend fun fetchNearbyIds() {
        // Without a stored location the set is cleared, which puts every alert in "other".
        if (!prefs.hasLocation) {
            _nearbyIds.value = emptySet()
            return
        }
        try {
            // The lookup uses the last stored coordinates, not a fresh fix.
            _nearbyIds.value = alertRepository.getNearbyAlertIds(
                prefs.lastLatitude, prefs.lastLongitude
            ).toSet()
        } catch (_: Exception) {
            // Keep existing partition if nearby check fails
        }
    }

    private fun partitionAlerts(
        alerts: List<Alert>,
        hasGps: Boolean,
        nearbyIds: Set<String>,
    ): Pair<List<Alert>, List<Alert>> {
        // Example: alerts A, B and C with nearby set {B} give ([B], [A, C]). If GPS is on but the
        // set is empty, all three land in "other".
        if (hasGps && nearbyIds.isNotEmpty()) {
            return alerts.filter { it.id in nearbyIds } to alerts.filter { it.id !in nearbyIds }
        }
        return emptyList<Alert>() to alerts
    }

    private fun formatSyncTime(isoTime: String?): String? {
        if (isoTime == null) return null
        return try {
            val instant = Instant.parse(isoTime)
            // Parses an ISO-8601 instant and shows only the hour and minute in `zoneId`.
            DateTimeFormatter.ofPattern("HH:mm")
                .withZone(zoneId)
                .format(instant)
        } catch (_: Exception) {
            // A string that does not parse is shown unchanged instead of being dropped.
            isoTime
        }
    }

    private fun updateBubble(alerts: List<Alert>) {
        // When the bubble preference is off, the service is neither started nor stopped here.
        if (!prefs.overlayBubbleEnabled) return
        val count = alerts.size
        // Severity uses `citizenSeverity` when it is present. The 0 default for an empty list is
        // never used, because an empty list stops the service.
        val maxSeverity = alerts.maxOfOrNull { it.citizenSeverity ?: it.severity } ?: 0
        if (count > 0) {
            val summaries = alerts.map { alert ->
                BubbleAlertSummary(
                    id = alert.id,
                    title = alert.localizedTitle(language).orEmpty(),
                    severity = alert.citizenSeverity ?: alert.severity,
                    timeAgo = formatTimeAgo(alert.issuedAt.orEmpty()),
                    agencyName = alert.agencyName,
                )
            }
            // Starts or refreshes the bubble with the count, the highest severity and one summary
            // per alert.
            AlertBubbleService.start(application, count, maxSeverity, summaries)
        } else {
            AlertBubbleService.stop(application)
        }
    }

    companion object {
        /** Sentinel region filter for alerts targeting local zones. */
        const val LOCAL_ZONES = "@local"

        /**
         * Severity desc, then issuedAt desc. Empty dates sort last on ties.
         */
        fun sortAlertsBySeverityThenRecency(alerts: List<Alert>): List<Alert> =
            alerts.sortedWith(
                compareByDescending<Alert> { it.citizenSeverity ?: it.severity }
                    .thenByDescending { it.issuedAt ?: "" }
            )

        /**
         * Distinct region codes and their display names for the region chip
         * row. Empty when fewer than two regions are present — the row has
         * nothing to choose between.
         */
        fun regionFiltersOf(
            alerts: List<Alert>,
            regions: List<RegionDto>,
            language: String,
        ): List<RegionFilter> {
            // Codes come from every zone of every alert, in first-seen order, with duplicates and
            // null codes removed.
            val codes = alerts.flatMap { alert -> alert.zones.mapNotNull { it.regionCode } }.distinct()
            // Example: codes ["X"] give an empty list, while ["X", "Y"] give two chips sorted by
            // display name.
            if (codes.size <= 1) return emptyList()
            return codes
                .map { code ->
                    RegionFilter(
                        code = code,
                        name = regions.firstOrNull { r -> r.code == code }
                            ?.displayName(language) ?: code,
                    )
                }
                .sortedBy { it.name }
        }

        fun filterByRegion(alerts: List<Alert>, region: String?, nearbyIds: Set<String>): List<Alert> {
            return when (region) {
                null -> alerts
                // Keeps an alert if any of its zones is local.
                LOCAL_ZONES -> alerts.filter { alert -> alert.zones.any { it.isLocal } }
                else -> alerts.filter {
                    // With a named region, an alert passes if it is nearby, has a citizen
                    // severity, or has a zone in that region. Example: a nearby alert in another
                    // region still shows up.
                    it.id in nearbyIds ||
                        it.citizenSeverity != null ||
                        it.zones.any { z -> z.regionCode == region }
                }
            }
        }
    }
}
