/*
 * Serializable record of three required strings, whose snake_case JSON keys are mapped to
 * camelCase properties through SerialName.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterDeviceData(
    @SerialName("device_id") val deviceId: String,
    @SerialName("device_secret") val deviceSecret: String,
    @SerialName("registered_at") val registeredAt: String,
)
