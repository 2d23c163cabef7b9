package ma.inar.app.ui.screens.map

import org.osmdroid.util.GeoPoint

/**
 * A locally-drawn pin for an alert on the map, used by the map screen only.
 */
internal data class LocalZonePin(
    val alertId: String,
    val position: GeoPoint,
    /**
     * Pin colour as an ARGB int.
     */
    val argb: Int,
)
