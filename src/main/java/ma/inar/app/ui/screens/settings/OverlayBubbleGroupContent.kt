/*
 * Shows the overlay bubble toggle, reflecting the current setting from shared UI state.
 */
package ma.inar.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

class OverlayBubbleGroupContent(
    private val viewModel: SettingsViewModel,
    private val stateDelegate: State<SettingsUiState>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(settingsGroup: ColumnScope) {
        val state by stateDelegate
        // The toggle only reports the new value; the view model updates state, which then flows
        // back through checked.
        BubbleToggle(
            checked = state.overlayBubbleEnabled,
            onCheckedChange = viewModel::setOverlayBubbleEnabled,
        )
    }
}
