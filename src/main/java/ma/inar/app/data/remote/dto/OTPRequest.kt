/*
 * Serializable request body that carries only the phone string when requesting an OTP.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class OTPRequest(
    val phone: String,
)
