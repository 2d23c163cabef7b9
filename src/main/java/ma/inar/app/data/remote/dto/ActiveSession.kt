package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One signed-in session of the citizen. Only session_id is required; an unnamed device decodes as
 * null and a missing is_current as another device's session.
 */
@Serializable
data class ActiveSession(
    @SerialName("session_id") val sessionId: String,
    @SerialName("device_name") val deviceName: String? = null,
    @SerialName("last_active_at") val lastActiveAt: String? = null,
    @SerialName("is_current") val isCurrent: Boolean = false,
)
