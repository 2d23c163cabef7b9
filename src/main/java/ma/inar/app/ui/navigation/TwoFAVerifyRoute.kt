/*
 * Shows the two-factor verify screen for the method named in the back-stack arguments; back pops,
 * success goes to main and the login option returns to login.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.auth.AuthSession
import ma.inar.app.ui.screens.auth.TwoFAVerifyScreen

internal class TwoFAVerifyRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing arguments bundle and an absent method key both fall back to TOTP.
        val method = backStackEntry.arguments?.getString("method") ?: AuthSession.METHOD_TOTP
        TwoFAVerifyScreen(
            method = method,
            onBack = { navController.popBackStack() },
            onSuccess = { navController.returnToMain() },
            onBackToLogin = { navController.returnToLogin() },
        )
    }
}
