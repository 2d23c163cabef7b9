/*
 * Adapts the view model's acknowledge call into a plain no-argument callback.
 */
package ma.inar.app.ui.screens.alerts

internal class AlertDetailScreenAcknowledgeAction internal constructor(
    private val viewModel: AlertDetailViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.acknowledge()
    }
}
