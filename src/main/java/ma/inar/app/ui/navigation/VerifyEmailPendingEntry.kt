package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.auth.VerifyEmailPendingScreen

/**
 * Destination content for the pending e-mail verification screen.
 * Reads the "email" argument; back pops the stack, the second action returns to login.
 */
internal class VerifyEmailPendingEntry(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ) {
        // A missing bundle or "email" argument falls back to an empty string, so the screen always
        // gets a non-null value.
        val email = navBackStackEntry.arguments?.getString("email").orEmpty()

        // Keyed on navController, so the lambda stays the same across recompositions until the
        // controller changes.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onReturnToLogin: () -> Unit = remember(navController) { { navController.returnToLogin() } }

        VerifyEmailPendingScreen(
            email,
            onBack,
            onReturnToLogin,
        )
    }
}
