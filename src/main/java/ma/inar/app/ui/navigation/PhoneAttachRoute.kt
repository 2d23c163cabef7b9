package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.auth.PhoneAttachScreen

internal class PhoneAttachRoute(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Skip and success both return to main instead of popping, so back never reveals the
        // screen that opened this one.
        PhoneAttachScreen(
            onSkip = { navController.returnToMain() },
            onSuccess = { navController.returnToMain() },
        )
    }
}
