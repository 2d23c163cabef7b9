package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Proof body carrying either the current password or a code.
 *
 * Both fields are optional and are left out of the encoded body when null.
 */
@Serializable
data class ProofRequest(
    @SerialName("current_password")
    val currentPassword: String? = null,
    val code: String? = null,
)
