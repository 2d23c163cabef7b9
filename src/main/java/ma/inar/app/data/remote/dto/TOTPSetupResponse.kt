/*
 * Serializable TOTP setup payload that maps snake_case JSON keys to properties; only secret is
 * required, and the others take defaults when absent.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TOTPSetupResponse(
    val secret: String,
    @SerialName("qr_code_b64")    val qrCodeB64: String = "",
    @SerialName("backup_codes")   val backupCodes: List<String> = emptyList(),
    @SerialName("replaces_existing") val replacesExisting: Boolean = false,
)
