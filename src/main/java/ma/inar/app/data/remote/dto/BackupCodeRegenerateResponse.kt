/*
 * Reply holding backup codes under backup_codes; absent fields give an empty list and a null
 * warning.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BackupCodeRegenerateResponse(
    @SerialName("backup_codes") val backupCodes: List<String> = emptyList(),
    val warning: String? = null
)
