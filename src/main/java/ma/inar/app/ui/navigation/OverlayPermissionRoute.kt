package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ma.inar.app.ui.screens.onboarding.OverlayPermissionScreen

class OverlayPermissionRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val onFinish = remember(navController) {
            {
                // Splash left the back stack when the language step opened: popping the whole
                // stack removes every onboarding entry, so back from main never returns there.
                navController.navigate(Routes.MAIN) {
                    popUpTo(0) { inclusive = true }
                }
            }
        }
        OverlayPermissionScreen(onFinish = onFinish)
    }
}
