/*
 * Serializable request asking to add or remove a phone number as a family contact, with an
 * optional name.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FamilyContactRequest(
    val action: String,
    val phone: String,
    // Omitted from the payload when not set
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val name: String? = null,
) {
    /**
     * Values meant for action; the constructor itself accepts any string.
     */
    companion object {
        const val ACTION_ADD = "add"
        const val ACTION_REMOVE = "remove"
    }
}
