/*
 * Request body selecting a two-factor method, with an optional current password and code.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null optional fields are left out of the JSON, whatever the encoder's encodeDefaults setting.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class TwoFAMethodRequest(
    val method: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("current_password") val currentPassword: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val code: String? = null,
)
