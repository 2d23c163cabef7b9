/*
 * Holds one sign-in method linked to an account, decoded from snake_case JSON keys, with getters
 * that sort it by its type string.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LinkedCredential(
    val type: String,
    val email: String? = null,
    val phone: String? = null,
    val provider: String? = null,
    @SerialName("provider_email") val providerEmail: String? = null,
    @SerialName("linked_at") val linkedAt: String? = null,
    @SerialName("is_last_method") val isLastMethod: Boolean = false,
) {
    val isPassword get() = type == TYPE_PASSWORD
    val isPhone get() = type == TYPE_PHONE
    /**
     * Matches by prefix, so any type starting with oauth_ counts as social, whatever text follows.
     */
    val isSocial get() = type.startsWith(TYPE_SOCIAL_PREFIX)

    companion object {
        const val TYPE_PASSWORD = "email_password"
        const val TYPE_PHONE = "phone_otp"
        const val TYPE_SOCIAL_PREFIX = "oauth_"
    }
}
