package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Password change response body. */
@Serializable
data class ChangePasswordResponse(
    val changed: Boolean = false,
    @SerialName("other_sessions_signed_out")
    val otherSessionsSignedOut: Boolean = false,
)
