/*
 * Wraps SettingsViewModel.clearSyncError as a plain no-argument callback.
 */
package ma.inar.app.ui.screens.settings

internal class ClearSyncErrorAction(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearSyncError()
}
