package ma.inar.app.ui

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import ma.inar.app.auth.SessionState
import ma.inar.app.ui.navigation.Routes

/**
 * Opens a saved family invitation once the user is signed in and on the
 * main route.
 */
internal suspend fun takePendingInvitation(
    currentRoute: String?,
    activity: MainActivity,
    sessionState: State<SessionState>,
    navController: NavHostController,
) {
    // When signed out or on another route nothing is taken, so the saved invitation waits for a
    // later call.
    if (sessionState.value !is SessionState.SignedIn || currentRoute != Routes.MAIN) return
    activity.pendingFamilyInvitation.take()?.let { token ->
        navController.navigate(Routes.acceptInvitation(token)) {
            launchSingleTop = true
        }
    }
}
