/*
 * Serializable report with category, description, coordinates, status, timestamp and photos.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent status or photos keys decode to empty defaults, and createdAt maps to JSON created_at.
 */
@Serializable
data class PublicReportDto(
    val id: String,
    val category: String,
    val description: String,
    val latitude: Double,
    val longitude: Double,
    val status: String = "",
    @SerialName("created_at") val createdAt: String,
    val photos: List<ReportPhotoDto> = emptyList()
)
