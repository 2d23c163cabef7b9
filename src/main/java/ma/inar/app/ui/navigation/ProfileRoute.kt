/*
 * Hosts the profile screen and routes its three callbacks to the controller: back pops one entry,
 * alerts pushes the alert history, and main resets navigation.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.profile.ProfileScreen

@Composable
context(scope: AnimatedContentScope)
internal fun ProfileRoute(navController: NavHostController, entry: NavBackStackEntry) {
    // Each callback is remembered per controller, so recomposition does not hand the screen new
    // lambda instances.
    ProfileScreen(
        onBack = remember(navController) { { navController.popBackStack() } },
        onAlerts = remember(navController) { { navController.navigate(Routes.ALERT_HISTORY) } },
        onMain = remember(navController) { {
            // Clear the whole back stack before showing the main screen.
            navController.navigate(Routes.MAIN) {
                popUpTo(0) { inclusive = true }
            }
        } },
    )
}
