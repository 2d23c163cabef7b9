/*
 * Immutable image record; width and height default to zero when not supplied.
 */
package ma.inar.app.domain.model

data class AlertImage(
    val id: String,
    val url: String,
    val thumbnailUrl: String,
    val width: Int = 0,
    val height: Int = 0,
)
