package ma.inar.app.data.remote.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault is experimental, hence the opt-in; phone and code are required when decoding.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class VerifyRequest(
    val phone: String,
    val code: String,
    // A null device id is never written, even when defaults are encoded.
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    @SerialName("device_id") val deviceId: String? = null,
)
