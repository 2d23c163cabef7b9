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
            { mainScreenOpen(rootNavController, "login") },
            { mainScreenOpen(rootNavController, "profile") },
            { mainScreenOpen(rootNavController, "security") },
            { mainScreenOpenForAccount(signedIn, rootNavController, "family") },
            { mainScreenOpenForAccount(signedIn, rootNavController, "report_form") },
            { mainScreenOpenForAccount(signedIn, rootNavController, "report_history") },
            { mainScreenOpen(rootNavController, "nearby_reports") },
            { mainScreenOpenForAccount(signedIn, rootNavController, "bookmarks") },
            { mainScreenOpenForAccount(signedIn, rootNavController, "alert_history") },
            { mainScreenOpen(rootNavController, "settings") },
            { mainScreenOpen(rootNavController, "region_selection") },
            { mainScreenOpen(rootNavController, "about") },
            authViewModel,
        )
    }
}
