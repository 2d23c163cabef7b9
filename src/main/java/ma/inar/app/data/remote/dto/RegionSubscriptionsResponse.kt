/*
 * Serializable payload that splits region strings into two lists, keyed manual and auto.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RegionSubscriptionsResponse(
    val manual: List<String>,
    val auto: List<String>,
)
