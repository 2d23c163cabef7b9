/*
 * Connects the login screen's callbacks to navigation on the controller passed in at construction.
 * Back pops the stack, and a completed sign-in returns to the main area through returnToMain. The
 * OTP, registration, password-reset and two-factor routes are pushed with launchSingleTop.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.auth.LoginScreen

/**
 * Every callback below acts on this one controller, so it must be the controller of the host that
 * holds these routes.
 */
class LoginComposable(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The phone number and the two-factor method from the screen are built into the
        // destination routes by the Routes helpers, not passed as separate arguments.
        LoginScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToOtp = { phone ->
                navController.navigate(Routes.otpVerify(phone)) { launchSingleTop = true }
            },
            onNavigateToRegister = {
                navController.navigate(Routes.REGISTER) { launchSingleTop = true }
            },
            onNavigateToForgot = {
                navController.navigate(Routes.FORGOT_PASSWORD) { launchSingleTop = true }
            },
            onNavigateToHome = { navController.returnToMain() },
            onNavigateToTwoFaVerify = { method ->
                navController.navigate(Routes.twoFaVerify(method)) { launchSingleTop = true }
            }
        )
    }
}
