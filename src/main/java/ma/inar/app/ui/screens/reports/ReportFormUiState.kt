/*
 * Holds the report form's state: category, description, optional coordinates, photo URIs,
 * submission progress and error messages.
 */
package ma.inar.app.ui.screens.reports

import android.net.Uri

data class ReportFormUiState(
    val category: String = REPORT_CATEGORIES.first(),
    val description: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val photoUris: List<Uri> = emptyList(),
    val isSubmitting: Boolean = false,
    val isSubmitted: Boolean = false,
    val error: String? = null,
    val descriptionError: String? = null,
)
