package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sign-in response. Depending on the outcome it carries either the session
 * tokens, the data for a 2FA step, or the data for an account-linking step.
 */
@Serializable
data class SignInAnswer(
    @SerialName("access_token") val accessToken:  String? = null,
    val jwt:          String? = null,
    @SerialName("refresh_token") val refreshToken: String? = null,
    @SerialName("expires_in")    val expiresIn:    Int?    = null,
    @SerialName("is_new_user")   val isNewUser:    Boolean = false,
    // 2FA step
    @SerialName("2fa_required")  val twoFaRequired: Boolean = false,
    @SerialName("partial_token") val partialToken:  String? = null,
    @SerialName("2fa_method")    val twoFaMethod:   String? = null,
    // Account-linking step
    @SerialName("link_required") val linkRequired:  Boolean = false,
    @SerialName("link_token")    val linkToken:     String? = null,
    val provider:     String? = null,
    val prompt:       String? = null,
) {
    // Prefers access_token and falls back to jwt.
    val token: String? get() = accessToken ?: jwt
}
