/*
 * Supplies the account route's composable content: it renders AccountScreen and turns each of its
 * callbacks into a navigation on the root controller, sending some routes through openForAccount
 * with the signed-in flag and the rest through open.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import ma.inar.app.ui.screens.auth.AccountScreen
import ma.inar.app.ui.screens.auth.AuthViewModel

/**
 * signedIn is fixed when the instance is built, so a later sign-in change reaches the callbacks
 * only through a new instance. The callbacks are passed by position, so their order must match
 * AccountScreen's parameters.
 */
internal class AccountScreenContent(
    private val rootNavController: NavController,
    private val signedIn: Boolean,
    private val authViewModel: AuthViewModel,
) {
    // Destination content for the account route.
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AccountScreen(
            { rootNavController.open(Routes.LOGIN) },
            { rootNavController.open(Routes.PROFILE) },
            { rootNavController.open(Routes.SECURITY) },
            { rootNavController.openForAccount(signedIn, Routes.FAMILY) },
            { rootNavController.openForAccount(signedIn, Routes.REPORT_FORM) },
            { rootNavController.openForAccount(signedIn, Routes.REPORT_HISTORY) },
            { rootNavController.open(Routes.NEARBY_REPORTS) },
            { rootNavController.openForAccount(signedIn, Routes.BOOKMARKS) },
            { rootNavController.openForAccount(signedIn, Routes.ALERT_HISTORY) },
            { rootNavController.open(Routes.SETTINGS) },
            { rootNavController.open(Routes.REGION_SELECTION) },
            { rootNavController.open(Routes.ABOUT) },
            authViewModel,
        )
    }
}
