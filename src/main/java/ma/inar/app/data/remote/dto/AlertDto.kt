/*
 * Holds one alert decoded from JSON by kotlinx.serialization, with snake_case keys such as
 * issued_at mapped onto camelCase properties.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from the payload, and the rest are required, so decoding
 * fails if one is missing. Timestamps stay raw strings, and contentBySeverity is keyed by strings,
 * not by the integer severity.
 */
@Serializable
data class AlertDto(
    val id: String,
    val severity: Int,
    val status: String,
    val category: String,
    val title: LocalizedText,
    val instructions: LocalizedText,
    val description: LocalizedText,
    @SerialName("issued_at") val issuedAt: String,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("agency_name") val agencyName: String,
    @SerialName("agency_names") val agencyNames: LocalizedText? = null,
    val images: List<AlertImageDto> = emptyList(),
    @SerialName("duration_type") val durationType: String? = null,
    @SerialName("citizen_severity") val citizenSeverity: Int? = null,
    val relevance: String? = null,
    val zones: List<AlertZoneDto> = emptyList(),
    @SerialName("content_by_severity") val contentBySeverity: Map<String, LocalizedContentDto>? = null,
)
