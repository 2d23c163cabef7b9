/*
 * Holds user preference fields for kotlinx.serialization; each field is nullable and defaults to
 * null, and multi-word fields map to snake_case names through @SerialName.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under default Json settings, properties left at their null default are not encoded, so a request
 * carries only the preferences that were set.
 */
@Serializable
data class PreferencesRequest(
    val language: String? = null,
    @SerialName("severity_filter") val severityFilter: Int? = null,
    val categories: List<String>? = null,
    @SerialName("quiet_hours") val quietHours: QuietHoursInput? = null,
    @SerialName("auto_detect_region") val autoDetectRegion: Boolean? = null,
    @SerialName("followed_regions_always") val followedRegionsAlways: Boolean? = null,
    @SerialName("elsewhere_warnings") val elsewhereWarnings: String? = null,
)
