package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One alert history row. Severity carries a `grade_` prefix, so [grade]
 * strips it and falls back to 0 when the rest is not a number.
 */
@Serializable
data class AlertHistoryEntryDto(
    @SerialName("alert_id") val alertId: String,
    val severity: String,
    val category: String = "",
    val status: String = "",
    val title: String = "",
    @SerialName("issued_at") val issuedAt: String? = null,
    @SerialName("received_at") val receivedAt: String? = null,
) {
    /**
     * A severity without the prefix parses as is, so "3" and "grade_3" both give 3, while
     * "grade_x" gives 0.
     */
    val grade: Int get() = severity.removePrefix("grade_").toIntOrNull() ?: 0
}
