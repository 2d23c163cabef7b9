/*
 * Serializable pair of an alert id, read from JSON key alert_id, and a channel.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReceivedAlert(
    @SerialName("alert_id") val alertId: String,
    val channel: String,
)
