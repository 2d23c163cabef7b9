/*
 * Holds quiet-hours settings decoded from JSON; only enabled is required, and override_grade_3_4
 * defaults to true when absent.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuietHoursResponse(
    val enabled: Boolean,
    val start: String = "",
    val end: String = "",
    @SerialName("override_grade_3_4") val overrideGrade34: Boolean = true,
)
