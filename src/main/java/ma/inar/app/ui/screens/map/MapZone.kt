package ma.inar.app.ui.screens.map

import androidx.compose.ui.graphics.Color
import ma.inar.app.data.geo.ParsedZone

/**
 * A pre-processed alert zone ready for map rendering.
 */
data class MapZone(
    val alertId: String,
    val zone: ParsedZone,
    val fillColor: Color,
    val strokeColor: Color,
    val severity: Int,
    val isLocal: Boolean = false,
    val regionCode: String? = null
)
