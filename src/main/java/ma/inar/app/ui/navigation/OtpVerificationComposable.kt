/*
 * Reads the phone number from the back-stack entry and sends the OTP screen's outcomes to
 * navigation. Success returns to main, and a two-factor requirement replaces this screen.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.auth.OTPVerificationScreen

class OtpVerificationComposable(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle or phone key becomes an empty string, so the screen always
        // gets a non-null phone.
        val phone = backStackEntry.arguments?.getString("phone") ?: ""
        OTPVerificationScreen(
            phone = phone,
            onBack = { navController.popBackStack() },
            onAuthenticated = {
                navController.returnToMain()
            },
            onTwoFA = { method ->
                navController.navigate(Routes.twoFaVerify(method)) {
                    // Removing the OTP entry inclusively means that going back from two-factor
                    // verification skips the code screen that was already used.
                    popUpTo(Routes.OTP_VERIFY) { inclusive = true }
                    launchSingleTop = true
                }
            }
        )
    }
}
