package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields may be absent and then decode as null.
 */
@Serializable
data class AuthMethodsResponse(
    val methods: List<String>? = null,
    @SerialName("password_min_length") val passwordMinLength: Int? = null,
)
