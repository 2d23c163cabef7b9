/*
 * Shows the about screen as a navigation destination whose back action pops the top back-stack
 * entry.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.settings.AboutScreen

@Composable
context(scope: AnimatedContentScope)
internal fun AboutRoute(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // Remembering by controller keeps one lambda instance across recompositions.
    AboutScreen(
        onBack = remember(navController) { { navController.popBackStack() } },
    )
}
