package ma.inar.app.data.remote.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

// Fields left null are not written to the request body, so they keep their saved value.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class UpdateBookmarkRequest(
    @EncodeDefault(EncodeDefault.Mode.NEVER) val name: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val note: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val latitude: Double? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val longitude: Double? = null,
)
