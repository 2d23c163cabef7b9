/*
 * Binds the accept-invitation destination to its screen with the token argument and three
 * navigation callbacks. Accepting leaves family on top, launched single-top; later pops one entry;
 * sign-in removes this screen before returnToLogin.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.family.AcceptInvitationScreen

@Composable
internal fun AcceptInvitationRoute(
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
) {
    // A missing arguments bundle or token yields an empty string.
    val token = backStackEntry.arguments?.getString("token") ?: ""
    AcceptInvitationScreen(
        token = token,
        onAccepted = {
            // Invitation accepted — return to the family screen, replacing this screen.
            // If "family" is not on the back stack, pop this screen instead.
            if (!navController.popBackStack(Routes.FAMILY, inclusive = true)) {
                // Reached only when no family entry was found, since that inclusive pop already
                // removes this screen above it.
                navController.popBackStack(Routes.ACCEPT_INVITATION, inclusive = true)
            }
            navController.navigate(Routes.FAMILY) { launchSingleTop = true }
        },
        onLater = { navController.popBackStack() },
        onSignIn = {
            navController.popBackStack(Routes.ACCEPT_INVITATION, inclusive = true)
            navController.returnToLogin()
        },
    )
}
