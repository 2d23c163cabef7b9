/*
 * Holds the alert map's screen state as one immutable value: zones, bookmarks, the current
 * selection, camera position and the user's location.
 */
package ma.inar.app.ui.screens.map

import ma.inar.app.domain.model.Alert
import org.osmdroid.util.GeoPoint

/**
 * Defaults describe a fresh map: nothing selected, userLocation null until set, and the camera on
 * MOROCCO_CENTER at zoom 6.
 */
data class AlertMapUiState(
    val zones: List<MapZone> = emptyList(),
    val bookmarks: List<MapBookmark> = emptyList(),
    val selectedAlert: Alert? = null,
    val selectedBookmark: MapBookmark? = null,
    val cameraGeoPoint: GeoPoint = MOROCCO_CENTER,
    val cameraZoom: Float = 6.0f,
    val userLocation: GeoPoint? = null,
)
