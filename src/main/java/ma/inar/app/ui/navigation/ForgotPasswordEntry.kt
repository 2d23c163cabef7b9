/*
 * Wraps the forgot-password destination in a ForgotPasswordScreen call. It keeps the
 * NavHostController so that invoke can build the back callback. The animation scope and back stack
 * entry are accepted but never read.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.auth.ForgotPasswordScreen

/**
 * Destination content for the forgot-password screen; back pops the stack.
 */
internal class ForgotPasswordEntry(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") navBackStackEntry: NavBackStackEntry,
    ) {
        // Keyed on navController, so the screen gets the same lambda across recompositions and a
        // new one only if the controller changes.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

        ForgotPasswordScreen(onBack)
    }
}
