/*
 * Request body that carries the token of the invitation being accepted.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AcceptInvitationRequest(val token: String)
