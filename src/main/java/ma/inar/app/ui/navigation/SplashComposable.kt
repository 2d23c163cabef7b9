/*
 * Shows the splash screen and, when it signals completion, moves to the language screen.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.onboarding.SplashScreen

class SplashComposable(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        SplashScreen(
            onNavigateToWelcome = {
                navController.navigate(Routes.LANGUAGE) {
                    // Popping the splash entry inclusively means going back from the language
                    // screen does not return to the splash.
                    popUpTo(Routes.SPLASH) { inclusive = true }
                }
            }
        )
    }
}
