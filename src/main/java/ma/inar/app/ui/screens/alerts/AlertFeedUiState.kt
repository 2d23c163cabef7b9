/*
 * Holds the alert feed screen's state as one immutable value: alerts with separate near-you and
 * other lists, region filters and names, followed regions, and loading, syncing and connectivity
 * flags.
 */
package ma.inar.app.ui.screens.alerts

import ma.inar.app.domain.model.Alert

/**
 * A default instance reads as loading and online, with no alerts, no GPS and no region selected.
 */
data class AlertFeedUiState(
    val alerts: List<Alert> = emptyList(),
    val nearYouAlerts: List<Alert> = emptyList(),
    val otherAlerts: List<Alert> = emptyList(),
    val hasGps: Boolean = false,
    val isLoading: Boolean = true,
    val isSyncing: Boolean = false,
    val isOnline: Boolean = true,
    val lastSyncTime: String? = null,
    val regionFilters: List<RegionFilter> = emptyList(),
    val selectedRegion: String? = null,
    val regionNames: Map<String, String> = emptyMap(),
    val followedRegions: List<String> = emptyList(),
    val hasLocalZones: Boolean = false,
)
