/*
 * Builds the alert map screen's state from stored device preferences, the active alert stream and
 * saved bookmarks. The init block sets the starting camera and user marker, then launches two
 * collectors that each rebuild one part of the single state flow. Alerts are flattened into one
 * MapZone per drawn shape, sorted by severity, and thinned so each region is filled once. Tap
 * handlers set the selected alert or bookmark, each clearing the other so at most one is selected.
 */
package ma.inar.app.ui.screens.map

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.local.dao.BookmarkDao
import ma.inar.app.domain.repository.AlertRepository
import ma.inar.app.ui.util.drawnShapes
import ma.inar.app.ui.util.isLocal
import ma.inar.app.ui.util.severityColor as utilSeverityColor
import ma.inar.app.ui.util.severityOrdinal as utilSeverityOrdinal
import org.osmdroid.util.GeoPoint

/**
 * Zoom used when no stored location exists; a stored location opens closer at USER_ZOOM.
 */
private const val DEFAULT_ZOOM = 6f

private const val USER_ZOOM = 8f

internal val MOROCCO_CENTER = GeoPoint(31.7917, -7.0926)

@HiltViewModel
class AlertMapViewModel @Inject constructor(
    private val alertRepository: AlertRepository,
    private val prefs: DevicePreferences,
    private val bookmarkDao: BookmarkDao,
) : ViewModel() {

    // Every writer replaces the state with a copy of the current value, so fields set elsewhere,
    // such as the camera and selection, survive.
    private val _uiState = MutableStateFlow(AlertMapUiState())
    val uiState: StateFlow<AlertMapUiState> = _uiState.asStateFlow()

    val language: String
        get() = prefs.language ?: "fr"

    init {
        // The same hasLocation check decides the camera, the zoom and the user marker, so without
        // a stored location the map opens on MOROCCO_CENTER at zoom 6 with no user marker.
        val initialCamera = if (prefs.hasLocation) {
            GeoPoint(prefs.lastLatitude, prefs.lastLongitude)
        } else {
            MOROCCO_CENTER
        }
        val initialZoom = if (prefs.hasLocation) USER_ZOOM else DEFAULT_ZOOM
        val userLocation = if (prefs.hasLocation) {
            GeoPoint(prefs.lastLatitude, prefs.lastLongitude)
        } else {
            null
        }

        _uiState.value = _uiState.value.copy(
            cameraGeoPoint = initialCamera,
            cameraZoom = initialZoom,
            userLocation = userLocation,
        )

        // Both collectors start only after the initial camera is written, so their copies keep
        // those camera fields.
        observeAlerts()
        observeBookmarks()
    }

    private fun observeAlerts() {
        viewModelScope.launch {
            alertRepository.observeActiveAlerts().collect { alerts ->
                // Every alert contributes all of its drawn shapes.
                val raw = alerts.flatMap { alert ->
                    alert.zones.flatMap { zone ->
                        zone.drawnShapes().map { drawn ->
                            // A shape's own grade wins; otherwise the alert's grade applies.
                            val effectiveSeverity = drawn.grade ?: alert.severity
                            // Fill and stroke share one severity colour; the fill uses a quarter
                            // of its opacity, so overlapping zones stay readable.
                            MapZone(
                                alertId = alert.id,
                                zone = drawn.shape,
                                fillColor = utilSeverityColor(effectiveSeverity).copy(alpha = 0.25f),
                                strokeColor = utilSeverityColor(effectiveSeverity),
                                severity = utilSeverityOrdinal(effectiveSeverity),
                                isLocal = zone.isLocal,
                                // Shapes derived from a band carry no region code.
                                regionCode = zone.regionCode.takeUnless { drawn.fromBand },
                            )
                        }
                    }
                }
                    // Least severe first so more severe zones are drawn on top
                    .sortedBy { it.severity }
                    .let(::fillEachRegionOnce)

                // Each emission replaces the whole zone list instead of merging into it.
                _uiState.value = _uiState.value.copy(zones = raw)
            }
        }
    }

    private fun observeBookmarks() {
        viewModelScope.launch {
            bookmarkDao.getAll().collect { entities ->
                val bookmarks = entities.map { bookmark ->
                    MapBookmark(
                        id = bookmark.id,
                        name = bookmark.name,
                        note = bookmark.note,
                        position = GeoPoint(bookmark.latitude, bookmark.longitude),
                    )
                }
                // Each database emission replaces the full bookmark list.
                _uiState.value = _uiState.value.copy(bookmarks = bookmarks)
            }
        }
    }

    fun onZoneTapped(alertId: String) {
        viewModelScope.launch {
            // The lookup is suspended, so the selection changes only once the repository answers.
            val alert = alertRepository.getAlertById(alertId)
            _uiState.value = _uiState.value.copy(
                selectedAlert = alert,
                selectedBookmark = null,
            )
        }
    }

    fun onBookmarkTapped(bookmark: MapBookmark) {
        _uiState.value = _uiState.value.copy(
            selectedBookmark = bookmark,
            selectedAlert = null,
        )
    }

    fun dismissSelection() {
        _uiState.value = _uiState.value.copy(
            selectedAlert = null,
            selectedBookmark = null,
        )
    }

    companion object {
        /**
         * Exposes the shared severity helpers through the class so callers can use them without an
         * instance.
         */
        fun severityColor(severity: Int): Color = utilSeverityColor(severity)

        fun severityOrdinal(severity: Int): Int = utilSeverityOrdinal(severity)

        /**
         * Keeps one fill per covered region, the most severe zone's; the other
         * zones of that region become outline-only. Zones without a region code
         * keep their fill.
         */
        fun fillEachRegionOnce(zones: List<MapZone>): List<MapZone> {
            // Indices identify the winners because two zones can hold equal data.
            val codedZones = zones.withIndex().filter { it.value.regionCode != null }
            val fillWinners = codedZones
                .groupBy { it.value.regionCode }
                .values
                .map { region -> region.maxBy { it.value.severity }.index }
                .toSet()
            // The input order is kept, so the least-severe-first drawing order set by the caller
            // still holds.
            return zones.mapIndexed { index, zone ->
                if (zone.regionCode != null && index !in fillWinners) {
                    zone.copy(fillColor = Color.Transparent)
                } else {
                    zone
                }
            }
        }
    }
}
