/*
 * Adapts the view model's markSafe call into a plain no-argument callback.
 */
package ma.inar.app.ui.screens.alerts

internal class AlertDetailScreenMarkSafeAction internal constructor(
    private val viewModel: AlertDetailViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.markSafe()
    }
}
