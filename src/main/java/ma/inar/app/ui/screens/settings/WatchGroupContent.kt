/*
 * Lays out the alert-watch settings: the watch toggle with sync-interval controls, a divider, then
 * sync status with a manual sync trigger. Values come from the shared SettingsUiState, and each
 * change goes straight to a SettingsViewModel setter.
 */
package ma.inar.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

class WatchGroupContent(
    private val viewModel: SettingsViewModel,
    private val stateDelegate: State<SettingsUiState>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(settingsGroup: ColumnScope) {
        // Reading through the delegate subscribes this content, so both sections recompose when
        // state changes.
        val state by stateDelegate
        AlertWatchSection(
            enabled = state.watchEnabled,
            syncSecondsForeground = state.foregroundSyncSeconds,
            backgroundSyncMinutes = state.backgroundSyncMinutes,
            applyIntervalEverywhere = state.applyIntervalEverywhere,
            batteryExemptGranted = state.batteryExempt,
            onWatchToggled = viewModel::setWatchEnabled,
            onSecondsChanged = viewModel::setForegroundSyncSeconds,
            onBackgroundChanged = viewModel::setBackgroundSyncMinutes,
            onApplyEverywhereChanged = viewModel::setApplyIntervalEverywhere,
        )
        GroupDivider()
        // Passes the last sync time from state, with syncNow wired to the manual trigger.
        SyncStatusSection(
            lastSyncTimestamp = state.lastSyncTimestamp,
            onSyncNow = viewModel::syncNow,
        )
    }
}
