/*
 * Shows the region selection onboarding step, then replaces it with the step
 * Routes.afterPositionStep picks from the SDK level and notification access.
 */
package ma.inar.app.ui.navigation

import android.content.Context
import android.os.Build

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ma.inar.app.R
import ma.inar.app.ui.screens.settings.RegionSelectionScreen
import ma.inar.app.ui.util.NotificationAccess

class RegionSelectionRoute(
    private val navController: NavHostController,
    private val context: Context
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val onNavigateNext = remember(navController, context) {
            {
                // The SDK level and notification access are read each time the callback runs, not
                // when it is remembered, so a change since composition still counts.
                navController.navigate(
                    Routes.afterPositionStep(
                        Build.VERSION.SDK_INT,
                        NotificationAccess.areEnabled(context)
                    )
                ) {
                    // Remove the region step from the back stack.
                    popUpTo(Routes.ONBOARDING_REGIONS) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
        // Settings and next share one callback and lead to the same step.
        RegionSelectionScreen(
            onNavigateToSettings = onNavigateNext,
            onNavigateNext = onNavigateNext,
            skipLabel = stringResource(R.string.region_selection_skip)
        )
    }
}
