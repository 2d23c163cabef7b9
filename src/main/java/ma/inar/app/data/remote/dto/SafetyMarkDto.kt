/*
 * Holds the serialized form of one alert's safety mark, mapping snake_case keys; both timestamps
 * default to null when absent, and isSafe reads the raw status.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire shape of a safety mark for an alert.
 */
@Serializable
data class SafetyMarkDto(
    @SerialName("alert_id") val alertId: String,
    val status: String,
    @SerialName("marked_at") val markedAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
) {
    companion object {
        const val STATUS_SAFE = "safe"
    }

    /**
     * Exact, case-sensitive match against "safe"; any other status string counts as not safe.
     */
    fun isSafe(): Boolean = status == STATUS_SAFE
}
