package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import ma.inar.app.ui.screens.auth.AccountScreen
import ma.inar.app.ui.screens.auth.AuthViewModel

/**
 * Callbacks are passed by position, so their order must match AccountScreen's parameters, or a
 * button opens the wrong route. signedIn is fixed per instance, so a change needs a new instance.
 * Only the family, report, bookmark and alert-history routes receive it.
 */
internal class AccountScreenContent(
    private val rootNavController: NavController,
    private val signedIn: Boolean,
    private val authViewModel: AuthViewModel,
) {
    // Destination content for the account route.
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AccountScreen(
            { rootNavController.open("login") },
            { rootNavController.open("profile") },
            { rootNavController.open("security") },
            { rootNavController.openForAccount(signedIn, "family") },
            { rootNavController.openForAccount(signedIn, "report_form") },
            { rootNavController.openForAccount(signedIn, "report_history") },
            { rootNavController.open("nearby_reports") },
            { rootNavController.openForAccount(signedIn, "bookmarks") },
            { rootNavController.openForAccount(signedIn, "alert_history") },
            { rootNavController.open("settings") },
            { rootNavController.open("region_selection") },
            { rootNavController.open("about") },
            authViewModel,
        )
    }
}
