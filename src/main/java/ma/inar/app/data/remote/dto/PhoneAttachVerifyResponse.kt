/*
 * Serializable data holding a phone string plus verified and merged flags; any field missing from
 * input decodes to its empty or false default.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PhoneAttachVerifyResponse(
    val phone: String = "",
    val verified: Boolean = false,
    val merged: Boolean = false,
)
