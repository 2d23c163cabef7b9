/*
 * Body for creating a bookmark; note may be null and every other field is required.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateBookmarkRequest(
    val name: String,
    val note: String? = null,
    val latitude: Double,
    val longitude: Double,
)
