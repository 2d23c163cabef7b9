/*
 * Immutable paging state for the alert history list: the loaded entries, separate flags for the
 * first load and next-page loads, the current page, and whether more pages may exist.
 */
package ma.inar.app.ui.screens.profile

import ma.inar.app.data.remote.dto.AlertHistoryEntryDto

data class AlertHistoryUiState(
    val alerts: List<AlertHistoryEntryDto> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val currentPage: Int = 1,
    val hasMore: Boolean = true,
)
