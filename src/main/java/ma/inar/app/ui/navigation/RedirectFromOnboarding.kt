package ma.inar.app.ui.navigation

import android.content.Context
import android.os.Build
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.onboarding.OnboardingUiState
import ma.inar.app.ui.util.NotificationAccess

/**
 * Does nothing while the user is not registered.
 */
internal suspend fun redirectFromOnboarding(
    context: Context,
    navController: NavHostController,
    uiState: State<OnboardingUiState>,
) {
    if (uiState.value.isRegistered) {
        // Only follow the post-location step when location was granted;
        // otherwise go to the regions onboarding.
        val route = if (uiState.value.locationGranted == true) {
            // A null locationGranted counts as not granted and leads to the regions step.
            Routes.afterPositionStep(
                sdkInt = Build.VERSION.SDK_INT,
                notificationsEnabled = NotificationAccess.areEnabled(context),
            )
        } else {
            Routes.ONBOARDING_REGIONS
        }
        navController.navigate(route) {
            // Splash left the back stack when the language step opened: popping the whole stack
            // means Back cannot return to the onboarding steps behind this one.
            popUpTo(0) { inclusive = true }
        }
    }
}
