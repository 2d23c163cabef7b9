/*
 * Shows the alert history screen for a destination, with a back action that pops the host
 * controller's stack.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ma.inar.app.ui.screens.profile.AlertHistoryScreen

class AlertHistoryRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Remembered per controller so recomposition reuses one lambda; the trailing Unit drops
        // popBackStack's Boolean result.
        val navigateBack = remember(navController) { { navController.popBackStack(); Unit } }
        AlertHistoryScreen(onNavigateBack = navigateBack)
    }
}
