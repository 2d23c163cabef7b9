package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Body for verifying a phone attach: the phone number and the code it received.
 */
@Serializable
data class PhoneAttachVerifyRequest(
    val phone: String,
    val code: String,
)
