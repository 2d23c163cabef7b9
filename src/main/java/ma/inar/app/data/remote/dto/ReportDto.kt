/*
 * Holds one report decoded by kotlinx.serialization, mapping snake_case JSON keys onto camelCase
 * properties.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportDto(
    val id: String,
    val category: String,
    val description: String,
    val latitude: Double,
    val longitude: Double,
    val status: String,
    @SerialName("photo_urls") val photoUrls: List<String> = emptyList(),
    @SerialName("created_at") val createdAt: String,
)
