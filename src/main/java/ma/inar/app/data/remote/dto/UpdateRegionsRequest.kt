/*
 * Serializable request body that holds a list of region strings under the key regions.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateRegionsRequest(
    val regions: List<String>
)
