/*
 * Passes the quiet-hours fields from the settings state into QuietHoursSection and sends its three
 * change callbacks back to the view model.
 */
package ma.inar.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
fun ColumnScope.QuietHoursBlock(
    viewModel: SettingsViewModel,
    stateDelegate: State<SettingsUiState>,
) {
    // Reading value here subscribes this composable to the state, so it recomposes whenever the
    // state changes.
    val state = stateDelegate.value
    QuietHoursSection(
        enabled = state.quietHoursEnabled,
        start = state.quietHoursStart,
        end = state.quietHoursEnd,
        onEnabledChange = remember(viewModel) { viewModel::setQuietHoursEnabled },
        onStartChange = remember(viewModel) { viewModel::setQuietHoursStart },
        onEndChange = remember(viewModel) { viewModel::setQuietHoursEnd },
    )
}
