package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sent with key refresh_token, like [RefreshRequest].
 */
@Serializable
data class LogoutRequest(
    @SerialName("refresh_token") val refreshToken: String,
)
