/*
 * Wraps the reset-password destination in a ResetPasswordScreen call. The token comes from the
 * back stack entry's arguments. Three remembered callbacks handle the exits: finishing the reset
 * and backing out both return to login, and asking for a new link goes to forgot_password.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.auth.ResetPasswordScreen

/**
 * Destination content for the reset-password screen.
 * Reads the "token" argument; requesting a new link replaces this destination with "forgot_password".
 */
internal class ResetPasswordEntry(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ) {
        // A missing arguments bundle or a missing token both become an empty string, so the screen
        // always receives a non-null String.
        val token = navBackStackEntry.arguments?.getString("token").orEmpty()

        val onSuccess: () -> Unit = remember(navController) { { navController.returnToLogin() } }
        val onBack: () -> Unit = remember(navController) { { navController.returnToLogin() } }
        val onRequestNewLink: () -> Unit = remember(navController) {
            {
                navController.navigate(Routes.FORGOT_PASSWORD) {
                    // Dropping the reset entry means back from forgot_password does not return to
                    // the screen holding the old token. launchSingleTop stops a second
                    // forgot_password entry from stacking up on repeated taps.
                    popUpTo(Routes.RESET_PASSWORD) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }

        ResetPasswordScreen(
            token,
            onBack,
            onSuccess,
            onRequestNewLink,
        )
    }
}
