/*
 * Decoded reply with a sent flag and optional expires_in; if either is absent from the JSON, it
 * defaults to false or null.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TwoFASendResponse(
    val sent: Boolean = false,
    @SerialName("expires_in") val expiresIn: Int? = null,
)
