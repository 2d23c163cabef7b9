/*
 * Link result in which absent fields default to false and an empty provider.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class OAuthLinkResponse(
    val linked: Boolean = false,
    val provider: String = "",
)
