/*
 * Wraps the e-mail verification destination in a VerifyEmailScreen call, with the token taken from
 * navigation arguments. Three remembered callbacks set where the flow goes next: main on success,
 * login on back, and the 2FA route when the screen reports a required second factor along with its
 * method string.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.auth.VerifyEmailScreen

/**
 * Destination content for the e-mail link verification screen.
 * Reads the "token" argument; a required second factor replaces this destination with the 2FA screen.
 */
internal class VerifyEmailEntry(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ) {
        // orEmpty turns a missing bundle or token into an empty string instead of null.
        val token = navBackStackEntry.arguments?.getString("token").orEmpty()

        val onVerified: () -> Unit = remember(navController) { { navController.returnToMain() } }
        val onNeeds2FA: (String) -> Unit =
            remember(navController) {
                { method ->
                    navController.navigate(Routes.twoFaVerify(method)) {
                        // Removing the verification entry means back from the 2FA screen does not
                        // land on this token-based destination again. launchSingleTop keeps
                        // repeated triggers from stacking duplicate 2FA entries.
                        popUpTo(Routes.VERIFY_EMAIL) { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }
        val onBack: () -> Unit = remember(navController) { { navController.returnToLogin() } }

        VerifyEmailScreen(
            token,
            onVerified,
            onNeeds2FA,
            onBack,
        )
    }
}
