/*
 * Adapts the view model's followed-regions setter into a plain Boolean callback.
 */
package ma.inar.app.ui.screens.settings

internal class FollowedRegionsAlwaysSetter(private val viewModel: SettingsViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        return viewModel.setFollowedRegionsAlways(value)
    }
}
