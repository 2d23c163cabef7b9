package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only phone is required; a contact not yet saved on the server has no id.
 */
@Serializable
data class EmergencyContactDto(
    val id: String? = null,
    val name: String? = null,
    val phone: String,
)
