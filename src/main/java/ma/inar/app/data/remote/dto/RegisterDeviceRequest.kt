package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A device without a push token yet registers with push_token null.
 */
@Serializable
data class RegisterDeviceRequest(
    val platform: String,
    val language: String,
    @SerialName("push_token") val pushToken: String? = null,
    @SerialName("os_version") val osVersion: String? = null,
    @SerialName("app_version") val appVersion: String? = null,
)
