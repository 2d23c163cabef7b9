package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The whole list is sent and replaces the saved one; an empty list clears it.
 */
@Serializable
data class UpdateEmergencyContactsRequest(
    val contacts: List<EmergencyContactInputDto>,
)
