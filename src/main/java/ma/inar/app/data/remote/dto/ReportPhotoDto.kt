/*
 * Carries one photo URL read from the photo_url key; position falls back to 0 when absent.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportPhotoDto(
    @SerialName("photo_url") val photoUrl: String,
    val position: Int = 0,
)
