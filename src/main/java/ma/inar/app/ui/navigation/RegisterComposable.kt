/*
 * Wraps the registration screen so that back pops the stack and a successful registration opens
 * the pending email verification route for the returned address.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.auth.RegisterScreen

class RegisterComposable(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The email given to onRegistered is built into the route, and the register entry stays on
        // the stack beneath it.
        RegisterScreen(
            onBack = { navController.popBackStack() },
            onRegistered = { email ->
                navController.navigate(Routes.verifyEmailPending(email)) { launchSingleTop = true }
            }
        )
    }
}
