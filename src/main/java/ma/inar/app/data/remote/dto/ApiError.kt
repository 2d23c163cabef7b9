package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Error payload returned by the API. All fields are optional.
 */
@Serializable
data class ApiError(
    val code: String? = null,
    val message: String? = null,
    @SerialName("lockout_until") val lockoutUntil: String? = null,
    val methods: List<String>? = null,
    val field: String? = null,
    @SerialName("min_length") val minLength: Int? = null,
)
