/*
 * Optional request and paging metadata carried in the API response envelope.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so JSON missing any key still decodes.
 */
@Serializable
data class ApiMeta(
    @SerialName("request_id") val requestId: String? = null,
    val total: Int? = null,
    val page: Int? = null,
    @SerialName("per_page") val perPage: Int? = null,
)
