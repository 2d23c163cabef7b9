/*
 * Holds one alert band decoded from JSON by kotlinx.serialization, with snake_case keys mapped to
 * properties.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, feature_zone_id, impact or band_status is missing; absent distances become
 * null, and buffer_km becomes 0.0.
 */
@Serializable
data class AlertBandDto(
    val id: String,
    @SerialName("feature_zone_id") val featureZoneId: String,
    @SerialName("inland_km") val inlandKm: Double? = null,
    @SerialName("seaward_km") val seawardKm: Double? = null,
    @SerialName("buffer_km") val bufferKm: Double = 0.0,
    val impact: String,
    @SerialName("computed_geometry") val computedGeometry: String? = null,
    @SerialName("band_status") val bandStatus: String,
)
