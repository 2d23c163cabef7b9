/*
 * Serializable request body that pairs an authorization code with its verifier, sent under the key
 * code_verifier.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OAuthExchangeRequest(
    val code: String,
    @SerialName("code_verifier") val codeVerifier: String,
)
