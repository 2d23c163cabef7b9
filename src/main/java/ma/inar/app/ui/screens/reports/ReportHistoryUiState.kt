package ma.inar.app.ui.screens.reports

import ma.inar.app.domain.model.IncidentReport

/**
 * The citizen's own reports, loaded page by page from page 1.
 */
data class ReportHistoryUiState(
    val reports: List<IncidentReport> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val currentPage: Int = 1,
    val hasMore: Boolean = false,
    val error: String? = null,
)
