/*
 * Hosts the emergency contacts screen as a navigation destination, wiring its back action to pop a
 * single entry from the controller's back stack.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.family.EmergencyContactsScreen

@Composable
internal fun EmergencyContactsRoute(
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
) {
    EmergencyContactsScreen(
        onBack = { navController.popBackStack() },
    )
}
