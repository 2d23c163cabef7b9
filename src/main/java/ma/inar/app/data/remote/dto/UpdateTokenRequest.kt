/*
 * Serializable request body carrying a single non-null push token, written under the key
 * push_token.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateTokenRequest(
    @SerialName("push_token") val pushToken: String
)
