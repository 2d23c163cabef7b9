/*
 * Request body naming the alert, sent under the key alert_id.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MarkSafeRequest(
    @SerialName("alert_id") val alertId: String,
)
