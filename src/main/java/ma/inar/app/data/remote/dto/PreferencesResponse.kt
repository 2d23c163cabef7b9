/*
 * Decodes a preferences payload, mapping its snake_case JSON keys onto Kotlin properties, with
 * quiet hours allowed to be null.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PreferencesResponse(
    val language: String,
    @SerialName("severity_filter") val severityFilter: Int,
    val categories: List<String>,
    @SerialName("quiet_hours") val quietHours: QuietHoursResponse?,
    @SerialName("auto_detect_region") val autoDetectRegion: Boolean,
)
