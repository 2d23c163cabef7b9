package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One link of the citizen's family roster. Only id and invited_phone are required; a missing
 * is_pending decodes as an accepted link.
 */
@Serializable
data class FamilyLinkDto(
    val id: String,
    @SerialName("invited_phone") val invitedPhone: String,
    @SerialName("invited_name") val invitedName: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("is_pending") val isPending: Boolean = false,
)
