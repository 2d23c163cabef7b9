/*
 * Reply with a backup-code count; absent fields default to 0, false and null.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackupCodeCountResponse(
    val count: Int = 0,
    val warn: Boolean = false,
    val message: String? = null
)
