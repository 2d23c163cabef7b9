package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * OTP request response payload.
 *
 * `delivery` is `"unavailable"` when the code could not be delivered.
 *
 * The default constructor value (600) absorbs any payload that omits `expires_in` entirely
 * (e.g. `{ "message": "..." }`) so callers don't need a null check.
 */
@Serializable
data class OTPRequestData(
    @SerialName("expires_in")
    val expiresIn: Int = DEFAULT_OTP_EXPIRY_SECONDS,
    val delivery: String? = null,
    val message: String? = null,
) {
    companion object {
        /**
         * Seconds; 600 is ten minutes.
         */
        const val DEFAULT_OTP_EXPIRY_SECONDS = 600
        const val DELIVERY_UNAVAILABLE = "unavailable"
    }

    /**
     * Exact, case-sensitive match; a null or any other delivery value counts as available.
     */
    val isUnavailable: Boolean get() = delivery == DELIVERY_UNAVAILABLE
}
