/*
 * Shows the alert feed tab: AlertFeedScreen gets the shared view model and the current kind from
 * feedKind, writes kind changes back into that state, and opens alert details on the root
 * navigation controller.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import ma.inar.app.ui.components.AlertKind
import ma.inar.app.ui.screens.alerts.AlertFeedScreen
import ma.inar.app.ui.screens.alerts.AlertFeedViewModel

internal class MainScreenAlertFeedContent(
    private val feedViewModel: AlertFeedViewModel,
    private val feedKind: MutableState<AlertKind>,
    private val rootNavController: NavController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Because feedKind.value is read during composition, any write to that state, whether from
        // this screen or from another holder, recomposes the feed with the new kind.
        AlertFeedScreen(
            viewModel = feedViewModel,
            kind = feedKind.value,
            onKindChange = { feedKind.value = it },
            onAlertClick = { id -> rootNavController.open(Routes.alertDetail(id)) }
        )
    }
}
