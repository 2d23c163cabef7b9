/*
 * Request body for signing in with an email and a password.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmailLoginRequest(
    val email: String,
    val password: String,
)
