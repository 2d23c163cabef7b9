/*
 * Decodes a response holding linked credentials along with the two-factor authentication on/off
 * flag and method.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the JSON decode as an empty list, false or an
 * empty string.
 */
@Serializable
data class LinkedCredentialsResponse(
    val credentials: List<LinkedCredential> = emptyList(),
    @SerialName("two_fa_enabled") val twoFaEnabled: Boolean = false,
    @SerialName("two_fa_method") val twoFaMethod: String = ""
)
