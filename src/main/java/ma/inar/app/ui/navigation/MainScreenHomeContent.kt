/*
 * Shows the home tab and turns each of its callbacks into navigation. Choosing a kind writes
 * feedKind first, then switches the tab controller to Tab.FEED, so the feed opens already
 * filtered. Alert, service, settings and location taps push routes on the root controller instead.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import ma.inar.app.ui.components.AlertKind
import ma.inar.app.ui.screens.alerts.AlertFeedViewModel
import ma.inar.app.ui.screens.home.HomeScreen
import ma.inar.app.ui.screens.home.HomeService

/**
 * signedIn is a plain Boolean captured at construction, so every lambda below uses that value
 * until a new instance is built.
 */
internal class MainScreenHomeContent(
    private val feedViewModel: AlertFeedViewModel,
    private val rootNavController: NavController,
    private val feedKind: MutableState<AlertKind>,
    private val tabNavController: NavHostController,
    private val signedIn: Boolean
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        HomeScreen(
            viewModel = feedViewModel,
            onAlertClick = { id -> rootNavController.open(Routes.alertDetail(id)) },
            onKindSelected = {
                feedKind.value = it
                tabNavController.select(Tab.FEED)
            },
            onServiceClick = { service ->
                when (service) {
                    // REPORT, FAMILY and PLACES pass signedIn to openForAccount, while
                    // NEARBY_REPORTS uses open, which receives no sign-in flag.
                    HomeService.REPORT -> rootNavController.openForAccount(
                        signedIn,
                        Routes.REPORT_FORM
                    )

                    HomeService.NEARBY_REPORTS -> rootNavController.open(Routes.NEARBY_REPORTS)
                    HomeService.FAMILY -> rootNavController.openForAccount(
                        signedIn,
                        Routes.FAMILY
                    )

                    // PLACES maps to the BOOKMARKS route, not to a route of its own name.
                    HomeService.PLACES -> rootNavController.openForAccount(
                        signedIn,
                        Routes.BOOKMARKS
                    )
                }
            },
            onSettingsClick = { rootNavController.open(Routes.SETTINGS) },
            onChangeLocation = { rootNavController.open(Routes.REGION_SELECTION) }
        )
    }
}
