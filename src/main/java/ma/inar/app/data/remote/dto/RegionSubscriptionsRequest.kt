/*
 * Serializable body holding a single list of region strings under the key regions.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RegionSubscriptionsRequest(val regions: List<String>)
