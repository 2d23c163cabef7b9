package ma.inar.app.ui

import androidx.navigation.NavHostController
import ma.inar.app.auth.AuthNotice
import ma.inar.app.ui.navigation.DeepLink
import ma.inar.app.ui.navigation.Routes

/** Routes an intent-borne deep link. */
internal suspend fun handleDeepLink(
    activity: MainActivity,
    link: DeepLink,
    navController: NavHostController,
) {
    // Clear the pending link before navigating so it is not saved and replayed.
    activity.pendingDeepLink = null
    activity.pendingDeepLinkRaw = null
    // The link is already cleared, so Invalid and Unsupported links are also dropped after this
    // one pass. launchSingleTop keeps a repeated link from stacking a duplicate of the top
    // destination.
    when (link) {
        is DeepLink.VerifyEmail ->
            navController.navigate(Routes.verifyEmail(link.token)) { launchSingleTop = true }
        is DeepLink.ResetPassword ->
            navController.navigate(Routes.resetPassword(link.token)) { launchSingleTop = true }
        is DeepLink.OAuthCallback ->
            navController.navigate(Routes.oauthCallback(link.code, link.error)) { launchSingleTop = true }
        is DeepLink.FamilyInvitation ->
            navController.navigate(Routes.acceptInvitation(link.token)) { launchSingleTop = true }
        // Invalid links surface as an auth notice.
        DeepLink.Invalid -> activity.authSession.notify(AuthNotice.LINK_NOT_VALID)
        // Unsupported links are ignored.
        DeepLink.Unsupported -> Unit
    }
}
