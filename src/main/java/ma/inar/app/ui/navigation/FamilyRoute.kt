/*
 * Wires the family screen's callbacks to the held navigation controller: back pops, emergency
 * contacts pushes its route, and an entered token opens the accept-invitation route built from it.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.family.FamilyScreen

internal class FamilyRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        FamilyScreen(
            onBack = { navController.popBackStack() },
            onEmergencyContactsClick = { navController.navigate(Routes.EMERGENCY_CONTACTS) },
            onInvitationEntered = { token ->
                navController.navigate(Routes.acceptInvitation(token)) {
                    // Stops a repeated token entry from stacking a second accept-invitation
                    // destination on top.
                    launchSingleTop = true
                }
            },
        )
    }
}
