/*
 * Supplies the content for the alert detail destination as a composable function object that shows
 * the detail screen.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.alerts.AlertDetailScreen

internal class AlertDetailRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Back pops the top entry, returning to whatever destination opened the detail.
        AlertDetailScreen(onBack = { navController.popBackStack() })
    }
}
