/*
 * Wraps the list of active sessions; a missing sessions key decodes to an empty list.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SessionsResponse(
    val sessions: List<ActiveSession> = emptyList(),
)
