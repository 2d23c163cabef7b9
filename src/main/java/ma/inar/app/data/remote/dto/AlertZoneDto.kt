/*
 * Carries one alert zone decoded by kotlinx.serialization, with its geometry kept as an unparsed
 * GeoJSON string.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, zone_type and geojson are required; other absent keys default to null or no bands.
 */
@Serializable
data class AlertZoneDto(
    val id: String,
    @SerialName("zone_type") val zoneType: String,
    val geojson: String,
    @SerialName("radius_meters") val radiusMeters: Int? = null,
    @SerialName("region_code") val regionCode: String? = null,
    val label: String? = null,
    val impact: Int? = null,
    val bands: List<AlertBandDto> = emptyList(),
)
