/*
 * Holds the alert detail values; defaults mean loading, no alert yet, and no action taken.
 */
package ma.inar.app.ui.screens.alerts

import ma.inar.app.domain.model.Alert

public final data class AlertDetailUiState(
    val alert: Alert? = null,
    val isLoading: Boolean = true,
    val isMarkingSafe: Boolean = false,
    val markedSafe: Boolean = false,
    val isAcknowledged: Boolean = false
)
