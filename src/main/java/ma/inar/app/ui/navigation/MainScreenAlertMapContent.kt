/*
 * Shows the alert map tab, passing region names from the feed's UI state and sending alert and
 * nearby-report taps to the root navigation controller.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import ma.inar.app.ui.screens.alerts.AlertFeedUiState
import ma.inar.app.ui.screens.map.AlertMapScreen

internal class MainScreenAlertMapContent(
    private val rootNavController: NavController,
    private val feedState: State<AlertFeedUiState>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading feedState.value here makes the map recompose whenever the feed state publishes
        // new region names.
        AlertMapScreen(
            onAlertClick = { id -> rootNavController.open(Routes.alertDetail(id)) },
            onNearbyReportsClick = { rootNavController.open(Routes.NEARBY_REPORTS) },
            regionNames = feedState.value.regionNames
        )
    }
}
