/*
 * Request body sending one backup code under the JSON key backup_code.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BackupCodeRecoverRequest(
    @SerialName("backup_code") val backupCode: String
)
