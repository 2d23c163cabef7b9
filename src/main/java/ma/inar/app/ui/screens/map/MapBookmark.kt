package ma.inar.app.ui.screens.map

import org.osmdroid.util.GeoPoint

/**
 * A bookmarked location anchor.
 */
data class MapBookmark(
    val id: String,
    val name: String,
    val note: String?,
    val position: GeoPoint
)
