/*
 * Serializable body carrying a token and a password that defaults to empty.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailRequest(val token: String, val password: String = "")
