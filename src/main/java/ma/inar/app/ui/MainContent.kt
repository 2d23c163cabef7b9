package ma.inar.app.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ma.inar.app.ui.navigation.INARNavGraph
import ma.inar.app.ui.navigation.Routes

/**
 * The activity's content: the navigation graph, with what the activity hands it joined in — the
 * alert of a push tap, an intent-borne deep link, a kept family invitation and the auth notices.
 */
@Composable
internal fun MainContent(activity: MainActivity) {
    val navController = rememberNavController()
    val snackbarHostState = remember { SnackbarHostState() }
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    val sessionState = activity.authSession.state.collectAsState()
    val notice by activity.authSession.notice.collectAsState()

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        // The screens inside handle the system bars themselves.
        contentWindowInsets = WindowInsets(0),
    ) { padding ->
        INARNavGraph(navController = navController, modifier = Modifier.padding(padding))

        // Composed after the graph, so the graph is set when these navigate.
        // A push tap opens its alert once, cold or through onNewIntent.
        activity.pendingAlertId?.let { alertId ->
            LaunchedEffect(alertId) {
                activity.pendingAlertId = null
                navController.navigate(Routes.alertDetail(alertId)) { launchSingleTop = true }
            }
        }
        activity.pendingDeepLink?.let { link ->
            LaunchedEffect(link) { handleDeepLink(activity, link, navController) }
        }
        LaunchedEffect(currentRoute, sessionState.value) {
            takePendingInvitation(currentRoute, activity, sessionState, navController)
        }
        notice?.let { current ->
            val text = stringResource(current.messageRes)
            LaunchedEffect(current) { showNoticeSnackbar(text, snackbarHostState, activity, current) }
        }
    }
}
