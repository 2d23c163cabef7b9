/*
 * Serializable body pairing received alerts with acknowledged strings; both lists default to
 * empty.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReceiptsRequest(
    val received: List<ReceivedAlert> = emptyList(),
    val acknowledged: List<String> = emptyList(),
)
