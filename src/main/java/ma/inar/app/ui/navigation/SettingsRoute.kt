/*
 * Hosts the settings screen, popping back on its back action and pushing the region selection or
 * about destination on request.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.settings.SettingsScreen

@Composable
context(scope: AnimatedContentScope)
internal fun SettingsRoute(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // launchSingleTop keeps a second tap from stacking another copy when that destination is
    // already on top.
    SettingsScreen(
        onBack = remember(navController) { { navController.popBackStack() } },
        onRegionSelection = remember(navController) { { navController.navigate(Routes.REGION_SELECTION) { launchSingleTop = true } } },
        onAbout = remember(navController) { { navController.navigate(Routes.ABOUT) { launchSingleTop = true } } },
    )
}
