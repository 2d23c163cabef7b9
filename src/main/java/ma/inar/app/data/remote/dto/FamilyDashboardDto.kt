/*
 * Holds the decoded family dashboard: its members, active alert count and refresh interval in
 * seconds, which fall back to empty, 0 and 30 when the JSON omits them.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FamilyDashboardDto(
    val members: List<FamilyDashboardMemberDto> = emptyList(),
    @SerialName("active_alerts") val activeAlerts: Int = 0,
    @SerialName("refresh_interval_seconds") val refreshIntervalSeconds: Int = 30
)
