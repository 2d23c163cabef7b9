/*
 * Maps the security screen's actions to navigation: back pops the current entry, while TOTP setup
 * and phone attach each push their route.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.auth.SecurityScreen

internal class SecurityRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Single top keeps a double tap from pushing the same setup screen twice.
        SecurityScreen(
            onBack = { navController.popBackStack() },
            onSetupTotp = { navController.navigate(Routes.TOTP_SETUP) { launchSingleTop = true } },
            onAttachPhone = { navController.navigate(Routes.PHONE_ATTACH) { launchSingleTop = true } },
        )
    }
}
