/*
 * Shows the notification permission onboarding step and, once it completes, moves on to the
 * overlay permission step.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ma.inar.app.ui.screens.onboarding.NotificationPermissionScreen

class NotificationPermissionRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val onNavigateNext = remember(navController) {
            {
                navController.navigate(Routes.OVERLAY_PERMISSION) {
                    // Removing this step inclusively means back from the overlay step skips it;
                    // launchSingleTop keeps a repeated completion from pushing a second overlay
                    // entry.
                    popUpTo(Routes.NOTIFICATION_PERMISSION) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
        NotificationPermissionScreen(onComplete = onNavigateNext)
    }
}
