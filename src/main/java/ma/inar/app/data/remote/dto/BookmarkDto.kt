package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing note decodes as null; every other field is required.
 */
@Serializable
data class BookmarkDto(
    val id: String,
    val name: String,
    val note: String? = null,
    val latitude: Double,
    val longitude: Double,
    @SerialName("created_at") val createdAt: String,
)
