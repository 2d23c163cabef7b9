/*
 * Describes one alert image as decoded from JSON by kotlinx.serialization.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent mime_type, width or height keys decode as empty or zero, but id, url and thumbnail_url
 * must be present.
 */
@Serializable
data class AlertImageDto(
    val id: String,
    val url: String,
    @SerialName("thumbnail_url") val thumbnailUrl: String,
    @SerialName("mime_type") val mimeType: String = "",
    val width: Int = 0,
    val height: Int = 0,
)
