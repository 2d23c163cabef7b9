package ma.inar.app.ui.screens.map

import org.osmdroid.util.GeoPoint

/**
 * A locally-drawn pin for an alert on the map, private to the map screen.
 */
private data class LocalZonePin(
    val alertId: String,
    val position: GeoPoint,
    /**
     * Pin colour as an ARGB int.
     */
    val argb: Int,
)
