/*
 * Reads the OAuth code and error from the callback's navigation arguments and hands them to the
 * callback screen, mapping each of its outcomes to a navigation step. Success and both failure
 * paths leave through the shared return helpers, while the new-user and two-factor outcomes
 * replace the callback entry with the next step.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.auth.OAuthCallbackScreen

@Composable
context(scope: AnimatedContentScope)
internal fun OAuthCallbackRoute(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // With no arguments bundle, both code and error are null and the screen receives neither.
    val code = entry.arguments?.getString(Routes.OAUTH_CALLBACK_CODE)
    val error = entry.arguments?.getString(Routes.OAUTH_CALLBACK_ERROR)
    OAuthCallbackScreen(
        code = code,
        error = error,
        onSuccess = remember(navController) { { navController.returnToMain() } },
        onNewUser = remember(navController) {
            // The callback is popped off the back stack so it can't be returned to.
            { navController.navigate(Routes.PHONE_ATTACH) { popUpTo(Routes.OAUTH_CALLBACK) { inclusive = true }; launchSingleTop = true } }
        },
        onTwoFA = remember(navController) { { method: String ->
            navController.navigate(Routes.twoFaVerify(method)) { popUpTo(Routes.OAUTH_CALLBACK) { inclusive = true }; launchSingleTop = true }
        } },
        onLinkRequired = remember(navController) { { navController.returnToLogin() } },
        onBackToLogin = remember(navController) { { navController.returnToLogin() } },
    )
}
