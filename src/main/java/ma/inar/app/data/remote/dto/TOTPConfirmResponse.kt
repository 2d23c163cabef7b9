/*
 * Serializable response flag; a missing enrolled field decodes as false.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class TOTPConfirmResponse(val enrolled: Boolean = false)
