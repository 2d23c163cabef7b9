package ma.inar.app.data.remote.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Fields left null are not written to the request body.
@Serializable
data class UpdateProfileRequest(
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("display_name") val name: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val language: String? = null
)
