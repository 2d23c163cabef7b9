package ma.inar.app.ui.navigation

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import ma.inar.app.ui.screens.onboarding.OnboardingViewModel

@Composable
fun INARNavGraph(
    navController: NavHostController,
    viewModel: OnboardingViewModel = hiltViewModel(),
    modifier: Modifier = Modifier
) {
    // Decided once from the saved flag: a user who finished onboarding starts at the main screen
    // and never sees the splash or onboarding routes.
    val startDestination = if (viewModel.isOnboardingCompleted()) "main" else "splash"
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier
    ) {
        composable("splash") { splashScreen(navController) }
        composable("language") { languageScreen(viewModel, navController) }
        // The location screen gets the onboarding state collected above, so it recomposes when
        // that state changes.
        composable("location") { locationScreen(uiState, context, navController, viewModel) }
        composable("onboarding_regions") { onboardingRegionsScreen(navController, context) }
        composable("notification_permission") { notificationPermissionScreen(navController) }
        composable("overlay_permission") { overlayPermissionScreen(navController) }
        composable("main") { mainScreen(navController) }
        composable(
            route = "alert_detail/{alertId}",
            arguments = listOf(navArgument("alertId") { type = NavType.StringType })
        ) { alertDetailScreen(navController) }
        composable("login") { loginScreen(navController) }
        composable(
            route = "otp_verify/{phone}",
            arguments = listOf(navArgument("phone") { type = NavType.StringType })
        ) { otpVerifyScreen(navController) }
        composable("register") { registerScreen(navController) }
        composable(
            route = "verify_email_pending/{email}",
            arguments = listOf(navArgument("email") { type = NavType.StringType })
        ) { verifyEmailPendingScreen(navController) }
        composable(
            route = "verify_email/{token}",
            arguments = listOf(navArgument("token") { type = NavType.StringType })
        ) { verifyEmailScreen(navController) }
        composable("forgot_password") { forgotPasswordScreen(navController) }
        composable(
            route = "reset_password/{token}",
            arguments = listOf(navArgument("token") { type = NavType.StringType })
        ) { resetPasswordScreen(navController) }
        composable(
            route = "2fa_verify/{method}",
            arguments = listOf(navArgument("method") { type = NavType.StringType })
        ) { twoFactorVerifyScreen(navController) }
        composable("phone_attach") { phoneAttachScreen(navController) }
        composable("security") { securityScreen(navController) }
        composable("totp_setup") { totpSetupScreen(navController) }
        composable("family") { familyScreen(navController) }
        composable("emergency_contacts") { emergencyContactsScreen(navController) }
        composable(
            route = "accept_invitation/{token}",
            arguments = listOf(navArgument("token") { type = NavType.StringType })
        ) { acceptInvitationScreen(navController) }
        composable("report_form") { reportFormScreen(navController) }
        composable("report_history") { reportHistoryScreen(navController) }
        composable("nearby_reports") { nearbyReportsScreen(navController) }
        composable("region_selection") { regionSelectionScreen(navController) }
        composable("settings") { settingsScreen(navController) }
        composable("about") { aboutScreen(navController) }
        // Query parameters instead of path segments, so one route matches whether the redirect
        // carries a code or an error. Their types and defaults come from
        // Routes.OAUTH_CALLBACK_ARGUMENTS.
        composable(
            route = "oauth_callback?code={code}&error={error}",
            arguments = Routes.OAUTH_CALLBACK_ARGUMENTS
        ) { oauthCallbackScreen(navController) }
        composable("profile") { profileScreen(navController) }
        composable("bookmarks") { bookmarksScreen(navController) }
        composable(
            route = "bookmark_form/{bookmarkId}",
            arguments = listOf(navArgument("bookmarkId") { type = NavType.StringType })
        ) { bookmarkFormScreen(navController) }
        composable("alert_history") { alertHistoryScreen(navController) }
    }
}

fun NavHostController.returnToMain() {
    // Keeps the existing main entry and its state when it is already on the back stack.
    val returnedToMain = popBackStack("main", inclusive = false)
    if (!returnedToMain) {
        navigate("main") {
            // Clear the whole back stack before showing the main screen
            popUpTo(0) { inclusive = true }
            // Stops a second main screen from being stacked on top of one already showing.
            launchSingleTop = true
        }
    }
}

/**
 * Pops back to an existing login entry. Otherwise it opens login above main, so Back from login
 * lands on main.
 */
fun NavHostController.returnToLogin() {
    val returnedToLogin = popBackStack("login", inclusive = false)
    if (!returnedToLogin) {
        navigate("login") {
            popUpTo("main") { inclusive = false }
            launchSingleTop = true
        }
    }
}

/**
 * Permission is not checked here. A missing grant raises SecurityException, which is caught below.
 */
@SuppressLint("MissingPermission")
private fun requestLastLocation(
    context: android.content.Context,
    onLocation: (Double, Double, Float) -> Unit
) {
    try {
        val client = LocationServices.getFusedLocationProviderClient(context)
        val cancellation = CancellationTokenSource()
        // Requests a fresh fix rather than a cached one. Accuracy is passed on in metres.
        client.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, cancellation.token)
            .addOnSuccessListener { loc -> loc?.let { onLocation(it.latitude, it.longitude, it.accuracy) } }
            .addOnFailureListener { }
    } catch (_: SecurityException) { }
}
