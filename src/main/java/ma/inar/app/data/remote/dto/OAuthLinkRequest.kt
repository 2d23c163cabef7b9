/*
 * Serializable request body carrying a single link token under the key link_token.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OAuthLinkRequest(
    @SerialName("link_token") val linkToken: String,
)
