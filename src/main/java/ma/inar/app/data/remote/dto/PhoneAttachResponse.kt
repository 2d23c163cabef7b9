package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response to starting a phone attach. All fields are optional; check
 * [isUnavailable] to see whether the server reported the delivery as unavailable.
 */
@Serializable
data class PhoneAttachResponse(
    @SerialName("expires_in") val expiresIn: Int? = null,
    val delivery: String? = null,
    val message: String? = null,
) {
    /** True when `delivery` is "unavailable". */
    val isUnavailable: Boolean get() = delivery == OTPRequestData.DELIVERY_UNAVAILABLE
}
