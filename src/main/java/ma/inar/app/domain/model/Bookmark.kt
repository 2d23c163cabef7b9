package ma.inar.app.domain.model

/** A named map location with an optional note. */
data class Bookmark(
    val id: String,
    val name: String,
    val note: String?,
    val latitude: Double,
    val longitude: Double,
    val createdAt: String,
    val updatedAt: String,
)
