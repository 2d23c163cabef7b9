/*
 * Builds the app's navigation host and the helpers that move around its back stack. The start
 * destination is chosen once, from whether onboarding is complete. Each route is registered with
 * its typed arguments and handed to a private AnimatedContentScope extension. That extension
 * builds the route's content object from the NavHostController and invokes it with the
 * destination's scope and back stack entry. The language and location destinations share one
 * OnboardingViewModel, and the location destination also gets the collected onboarding state; both
 * the location and onboarding-regions destinations receive the composition's Context. returnToMain
 * and returnToLogin jump back to an existing stack entry or navigate fresh, and
 * requestLastLocation asks for a single location fix on behalf of callers.
 */
package ma.inar.app.ui.navigation

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import ma.inar.app.ui.screens.onboarding.OnboardingUiState
import ma.inar.app.ui.screens.onboarding.OnboardingViewModel

/**
 * Hosts every screen under one NavHost; the OnboardingViewModel defaults to the Hilt instance
 * scoped to the caller's owner, so every onboarding destination below works against the same
 * object.
 */
@Composable
fun INARNavGraph(
    navController: NavHostController,
    viewModel: OnboardingViewModel = hiltViewModel(),
    modifier: Modifier = Modifier
) {
    // remember has no keys, so the start is decided on first composition only: completed
    // onboarding gives MAIN, anything else gives SPLASH. Finishing onboarding later does not move
    // the start; the flow must navigate to MAIN itself.
    val startDestination = remember { if (viewModel.isOnboardingCompleted()) Routes.MAIN else Routes.SPLASH }
    // The State object is passed down unread, so this graph does not recompose on each emission;
    // only the location destination, which reads it, does.
    val uiState = viewModel.uiState.collectAsState()
    // Captured from the composition and handed to the destinations that need platform services.
    val context = LocalContext.current

    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier
    ) {
        composable(Routes.SPLASH) { splashScreen(navController, it) }
        composable(Routes.LANGUAGE) { languageScreen(viewModel, navController, it) }
        // The only destination given the collected onboarding state, alongside the shared view
        // model and context.
        composable(Routes.LOCATION) { locationScreen(uiState, context, navController, viewModel, it) }
        composable(Routes.ONBOARDING_REGIONS) { onboardingRegionsScreen(navController, context, it) }
        composable(Routes.NOTIFICATION_PERMISSION) { notificationPermissionScreen(navController, it) }
        composable(Routes.OVERLAY_PERMISSION) { overlayPermissionScreen(navController, it) }
        composable(Routes.MAIN) { mainScreen(navController, it) }
        // Arguments declared as StringType with no default and no nullability are required, so the
        // route navigated to must carry an alertId value; the same holds for the other inline
        // argument lists below.
        composable(
            route = Routes.ALERT_DETAIL,
            arguments = listOf(navArgument("alertId") { type = NavType.StringType })
        ) { alertDetailScreen(navController, it) }
        composable(Routes.LOGIN) { loginScreen(navController, it) }
        composable(
            route = Routes.OTP_VERIFY,
            arguments = listOf(navArgument("phone") { type = NavType.StringType })
        ) { otpVerifyScreen(navController, it) }
        composable(Routes.REGISTER) { registerScreen(navController, it) }
        composable(
            route = Routes.VERIFY_EMAIL_PENDING,
            arguments = listOf(navArgument("email") { type = NavType.StringType })
        ) { verifyEmailPendingScreen(navController, it) }
        composable(
            route = Routes.VERIFY_EMAIL,
            arguments = listOf(navArgument("token") { type = NavType.StringType })
        ) { verifyEmailScreen(navController, it) }
        composable(Routes.FORGOT_PASSWORD) { forgotPasswordScreen(navController, it) }
        composable(
            route = Routes.RESET_PASSWORD,
            arguments = listOf(navArgument("token") { type = NavType.StringType })
        ) { resetPasswordScreen(navController, it) }
        composable(
            route = Routes.TWO_FA_VERIFY,
            arguments = listOf(navArgument("method") { type = NavType.StringType })
        ) { twoFactorVerifyScreen(navController, it) }
        composable(Routes.PHONE_ATTACH) { phoneAttachScreen(navController, it) }
        composable(Routes.SECURITY) { securityScreen(navController, it) }
        composable(Routes.TOTP_SETUP) { totpSetupScreen(navController, it) }
        composable(Routes.FAMILY) { familyScreen(navController, it) }
        composable(Routes.EMERGENCY_CONTACTS) { emergencyContactsScreen(navController, it) }
        composable(
            route = Routes.ACCEPT_INVITATION,
            arguments = listOf(navArgument("token") { type = NavType.StringType })
        ) { acceptInvitationScreen(navController, it) }
        composable(Routes.REPORT_FORM) { reportFormScreen(navController, it) }
        composable(Routes.REPORT_HISTORY) { reportHistoryScreen(navController, it) }
        composable(Routes.NEARBY_REPORTS) { nearbyReportsScreen(navController, it) }
        composable(Routes.REGION_SELECTION) { regionSelectionScreen(navController, it) }
        composable(Routes.SETTINGS) { settingsScreen(navController, it) }
        composable(Routes.ABOUT) { aboutScreen(navController, it) }
        // Its argument list lives with the route constants rather than inline, so the route
        // pattern and its arguments are defined in the same place.
        composable(
            route = Routes.OAUTH_CALLBACK,
            arguments = Routes.OAUTH_CALLBACK_ARGUMENTS
        ) { oauthCallbackScreen(navController, it) }
        composable(Routes.PROFILE) { profileScreen(navController, it) }
        composable(Routes.BOOKMARKS) { bookmarksScreen(navController, it) }
        composable(
            route = Routes.BOOKMARK_FORM,
            arguments = listOf(navArgument("bookmarkId") { type = NavType.StringType })
        ) { bookmarkFormScreen(navController, it) }
        composable(Routes.ALERT_HISTORY) { alertHistoryScreen(navController, it) }
    }
}

/**
 * Returns to an existing MAIN entry if there is one; otherwise, for example when the app started
 * at SPLASH, it shows MAIN on an emptied stack.
 */
fun NavHostController.returnToMain() {
    // Pops every entry above MAIN but keeps MAIN itself; returns false when MAIN is not on the
    // stack, and nothing is popped then.
    val returnedToMain = popBackStack(Routes.MAIN, inclusive = false)
    if (!returnedToMain) {
        navigate(Routes.MAIN) {
            // Clear the whole back stack before showing the main screen
            popUpTo(0) { inclusive = true }
            // Keeps a second MAIN copy off the top if one is already showing.
            launchSingleTop = true
        }
    }
}

/**
 * Same pattern as returnToMain, but when LOGIN is not on the stack it is pushed after popping down
 * to MAIN, which stays, so Back from login leads to the main screen.
 */
fun NavHostController.returnToLogin() {
    val returnedToLogin = popBackStack(Routes.LOGIN, inclusive = false)
    if (!returnedToLogin) {
        navigate(Routes.LOGIN) {
            popUpTo(Routes.MAIN) { inclusive = false }
            launchSingleTop = true
        }
    }
}

/**
 * Requests one fresh fix at balanced power accuracy and passes latitude, longitude and accuracy in
 * metres to onLocation. No fix, a failed task and a missing permission all end without calling
 * onLocation, so callers must cope with never hearing back. The permission check is left to
 * callers, hence the lint suppression.
 */
@SuppressLint("MissingPermission")
internal fun requestLastLocation(
    context: android.content.Context,
    onLocation: (Double, Double, Float) -> Unit
) {
    // getFusedLocationProviderClient and getCurrentLocation throw SecurityException when location
    // permission is missing; the catch turns that into a silent no-op.
    try {
        val client = LocationServices.getFusedLocationProviderClient(context)
        // getCurrentLocation needs a token; this source is local to the call and is not cancelled
        // anywhere in this file.
        val cancellation = CancellationTokenSource()
        // Play services task listeners added without an executor run on the main thread, so
        // onLocation does too; the location result can be null when no fix is available, which the
        // let skips.
        client.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, cancellation.token)
            .addOnSuccessListener { loc -> loc?.let { onLocation(it.latitude, it.longitude, it.accuracy) } }
            .addOnFailureListener { }
    } catch (_: SecurityException) { }
}

// Destination content: each route hands off to its route-content class with this destination's
// animation scope and back stack entry.

@Composable
private fun AnimatedContentScope.splashScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(SplashComposable(navController)) { invoke(entry) }

/**
 * Passes the graph's shared OnboardingViewModel, so the language choice lands in the same instance
 * the location step reads. The content object is not remembered and is rebuilt on each
 * recomposition of this destination.
 */
@Composable
private fun AnimatedContentScope.languageScreen(
    viewModel: OnboardingViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) = LanguageSelectionEntry(viewModel, navController)(this, entry)

/**
 * Gets the State itself, not its value, so reads of the onboarding state happen inside the content
 * object.
 */
@Composable
private fun AnimatedContentScope.locationScreen(
    uiState: State<OnboardingUiState>,
    context: Context,
    navController: NavHostController,
    viewModel: OnboardingViewModel,
    entry: NavBackStackEntry,
) = OnboardingRouteContent(uiState, context, navController, viewModel)(this, entry)

/**
 * Uses RegionSelectionRoute with a Context for the onboarding flow, separate from the
 * RegionSelectionRouteContent used by the REGION_SELECTION route.
 */
@Composable
private fun AnimatedContentScope.onboardingRegionsScreen(
    navController: NavHostController,
    context: Context,
    entry: NavBackStackEntry,
) = with(RegionSelectionRoute(navController, context)) { invoke(entry) }

@Composable
private fun AnimatedContentScope.notificationPermissionScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(NotificationPermissionRoute(navController)) { invoke(entry) }

@Composable
private fun AnimatedContentScope.overlayPermissionScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(OverlayPermissionRoute(navController)) { invoke(entry) }

@Composable
private fun AnimatedContentScope.mainScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(MainRoute(navController)) { invoke(entry) }

/**
 * The alertId argument declared in the graph reaches this content only through the back stack
 * entry.
 */
@Composable
private fun AnimatedContentScope.alertDetailScreen(navController: NavHostController, entry: NavBackStackEntry) =
    AlertDetailRouteContent(navController)(this, entry)

@Composable
private fun AnimatedContentScope.loginScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(LoginComposable(navController)) { invoke(entry) }

@Composable
private fun AnimatedContentScope.otpVerifyScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(OtpVerificationComposable(navController)) { invoke(entry) }

@Composable
private fun AnimatedContentScope.registerScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(RegisterComposable(navController)) { invoke(entry) }

@Composable
private fun AnimatedContentScope.verifyEmailPendingScreen(navController: NavHostController, entry: NavBackStackEntry) =
    VerifyEmailPendingEntry(navController)(this, entry)

@Composable
private fun AnimatedContentScope.verifyEmailScreen(navController: NavHostController, entry: NavBackStackEntry) =
    VerifyEmailEntry(navController)(this, entry)

@Composable
private fun AnimatedContentScope.forgotPasswordScreen(navController: NavHostController, entry: NavBackStackEntry) =
    ForgotPasswordEntry(navController)(this, entry)

@Composable
private fun AnimatedContentScope.resetPasswordScreen(navController: NavHostController, entry: NavBackStackEntry) =
    ResetPasswordEntry(navController)(this, entry)

@Composable
private fun AnimatedContentScope.twoFactorVerifyScreen(navController: NavHostController, entry: NavBackStackEntry) =
    TwoFAVerifyRoute(navController)(this, entry)

@Composable
private fun AnimatedContentScope.phoneAttachScreen(navController: NavHostController, entry: NavBackStackEntry) =
    PhoneAttachRoute(navController)(this, entry)

@Composable
private fun AnimatedContentScope.securityScreen(navController: NavHostController, entry: NavBackStackEntry) =
    SecurityRoute(navController)(this, entry)

@Composable
private fun AnimatedContentScope.totpSetupScreen(navController: NavHostController, entry: NavBackStackEntry) =
    TotpSetupRoute(navController)(this, entry)

@Composable
private fun AnimatedContentScope.familyScreen(navController: NavHostController, entry: NavBackStackEntry) =
    FamilyRoute(navController)(this, entry)

/**
 * Here the scope, the entry and the controller are passed as plain arguments in that order, unlike
 * the constructor-then-invoke pattern above.
 */
@Composable
private fun AnimatedContentScope.emergencyContactsScreen(navController: NavHostController, entry: NavBackStackEntry) =
    EmergencyContactsRoute(this, entry, navController)

@Composable
private fun AnimatedContentScope.acceptInvitationScreen(navController: NavHostController, entry: NavBackStackEntry) =
    AcceptInvitationRoute(this, entry, navController)

@Composable
private fun AnimatedContentScope.reportFormScreen(navController: NavHostController, entry: NavBackStackEntry) =
    ReportFormRouteContent(navController)(this, entry)

@Composable
private fun AnimatedContentScope.reportHistoryScreen(navController: NavHostController, entry: NavBackStackEntry) =
    ReportHistoryRouteContent(navController)(this, entry)

@Composable
private fun AnimatedContentScope.nearbyReportsScreen(navController: NavHostController, entry: NavBackStackEntry) =
    NearbyReportsRouteContent(navController)(this, entry)

@Composable
private fun AnimatedContentScope.regionSelectionScreen(navController: NavHostController, entry: NavBackStackEntry) =
    RegionSelectionRouteContent(navController)(this, entry)

/**
 * Takes the controller and the entry directly in a single call, with no separate content object,
 * the same as the about, OAuth callback and profile destinations below.
 */
@Composable
private fun AnimatedContentScope.settingsScreen(navController: NavHostController, entry: NavBackStackEntry) =
    SettingsRoute(navController, entry)

@Composable
private fun AnimatedContentScope.aboutScreen(navController: NavHostController, entry: NavBackStackEntry) =
    AboutRoute(navController, entry)

/**
 * The callback's arguments are those declared by OAUTH_CALLBACK_ARGUMENTS in the graph, carried in
 * the entry.
 */
@Composable
private fun AnimatedContentScope.oauthCallbackScreen(navController: NavHostController, entry: NavBackStackEntry) =
    OAuthCallbackRoute(navController, entry)

@Composable
private fun AnimatedContentScope.profileScreen(navController: NavHostController, entry: NavBackStackEntry) =
    ProfileRoute(navController, entry)

@Composable
private fun AnimatedContentScope.bookmarksScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(BookmarkListRoute(navController)) { invoke(entry) }

/**
 * The bookmarkId argument is required by the graph's declaration, so this form is always reached
 * with a value in the entry.
 */
@Composable
private fun AnimatedContentScope.bookmarkFormScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(BookmarkFormRoute(navController)) { invoke(entry) }

/**
 * Last of the with(...) { invoke(entry) } delegations: the content object becomes the receiver
 * while the destination's AnimatedContentScope stays in scope for invoke.
 */
@Composable
private fun AnimatedContentScope.alertHistoryScreen(navController: NavHostController, entry: NavBackStackEntry) =
    with(AlertHistoryRoute(navController)) { invoke(entry) }
