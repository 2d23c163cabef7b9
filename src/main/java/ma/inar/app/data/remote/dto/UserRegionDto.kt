/*
 * Region payload mapped from the JSON key region_code; an absent source field decodes as empty.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserRegionDto(
    @SerialName("region_code") val regionCode: String,
    val source: String = "",
)
