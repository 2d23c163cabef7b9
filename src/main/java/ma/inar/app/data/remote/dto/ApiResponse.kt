package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Response envelope of the API.
 * It is generic over the `data` payload type.
 */
@Serializable
data class ApiResponse<T>(
    val status: String,
    val data: T? = null,
    val meta: ApiMeta? = null,
    val error: ApiError? = null,
)
