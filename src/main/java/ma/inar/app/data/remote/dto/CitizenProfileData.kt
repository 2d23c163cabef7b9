package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Citizen profile payload. */
@Serializable
data class CitizenProfileData(
    @SerialName("user_id") val id: String,
    val phone: String? = null,
    @SerialName("has_phone") val hasPhone: Boolean = false,
    val email: String? = null,
    @SerialName("email_verified") val emailVerified: Boolean? = null,
    @SerialName("display_name") val name: String? = null,
    val language: String? = null,
    @SerialName("created_at") val createdAt: String = "",
)
