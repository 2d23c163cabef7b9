/*
 * Serializable quiet-hours toggle whose start and end default to empty strings when absent.
 */
package ma.inar.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class QuietHoursInput(
    val enabled: Boolean,
    val start: String = "",
    val end: String = ""
)
