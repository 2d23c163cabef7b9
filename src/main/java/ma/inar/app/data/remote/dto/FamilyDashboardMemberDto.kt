/*
 * Describes one dashboard member decoded from snake_case JSON keys; id and invitedPhone have no
 * defaults, so decoding fails without them, while the other fields become null.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FamilyDashboardMemberDto(
    val id: String,
    @SerialName("invited_phone") val invitedPhone: String,
    @SerialName("invited_name") val invitedName: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("safety_status") val safetyStatus: String? = null,
    @SerialName("last_marked_at") val lastMarkedAt: String? = null
)
