/*
 * Serializable body for attaching a phone number with an optional current password and code; the
 * opt-in is needed because EncodeDefault is an experimental kotlinx.serialization API.
 */
@file:OptIn(ExperimentalSerializationApi::class)

package ma.inar.app.data.remote.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys are phone_number and current_password, while code keeps its property name.
 */
@Serializable
data class PhoneAttachRequest(
    @SerialName("phone_number")
    val phoneNumber: String,
    // Null fields are left out of the request body
    @SerialName("current_password")
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val currentPassword: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val code: String? = null,
)
