/*
 * One entry of the list that UpdateEmergencyContactsRequest sends; unlike EmergencyContactDto, it
 * carries no id.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault is marked experimental.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class EmergencyContactInputDto(
    val phone: String,
    // Omitted from the payload when not set
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val name: String? = null,
)
