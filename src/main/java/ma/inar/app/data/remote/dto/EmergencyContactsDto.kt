/*
 * Serializable holder of emergency contacts; a missing contacts field decodes as an empty list.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmergencyContactsDto(
    val contacts: List<EmergencyContactDto> = emptyList(),
)
