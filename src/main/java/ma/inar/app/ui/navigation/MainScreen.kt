package ma.inar.app.ui.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ma.inar.app.R
import ma.inar.app.ui.components.AlertKind
import ma.inar.app.ui.screens.alerts.AlertFeedViewModel
import ma.inar.app.ui.screens.auth.AuthUiState
import ma.inar.app.ui.screens.auth.AuthViewModel
import ma.inar.app.ui.theme.inar

/**
 * The four-tab content area hosted by a bottom navigation bar.
 * Tab-to-tab navigation stays on the inner [NavController]; other screens are
 * pushed over the shell onto the [rootNavController].
 */
@Composable
fun MainScreen(
    rootNavController: NavController,
    modifier: Modifier = Modifier,
) {
    // A separate controller for the tabs, so tab switches never touch the root back stack.
    val tabNavController = rememberNavController()
    // Drives the bar highlight and recomposes on every tab change; the entry can be null before
    // the NavHost has set its start destination.
    val navBackStackEntry by tabNavController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination

    // Shared across the Home / Feed / Map tabs — built once at the shell root.
    val feedViewModel: AlertFeedViewModel = hiltViewModel()
    // Account state, used to gate the destinations that require an account.
    val authViewModel: AuthViewModel = hiltViewModel()
    // Collected once here so the badge count, Map and the tabs all read the same alert list.
    val feedState = feedViewModel.uiState.collectAsState()
    val authState by authViewModel.uiState.collectAsState()
    // Any state other than Authenticated, including in-between states, counts as signed out and
    // routes account destinations to "login".
    val signedIn = authState is AuthUiState.Authenticated
    // A severity filter chosen on the Home tab applies to the Feed tab as well.
    val feedKind = rememberSaveable { mutableStateOf(AlertKind.ALERT) }
    // Count only alerts of the ALERT kind for the tab bar.
    val activeAlerts = feedState.value.alerts.count { AlertKind.of(it.effectiveSeverity) == AlertKind.ALERT }

    Scaffold(
        modifier = modifier,
        bottomBar = {
            Column {
                // With tonal elevation at 0, this divider is what separates the bar from the
                // content.
                HorizontalDivider(thickness = 1.dp, color = MaterialTheme.inar.line)
                NavigationBar(
                    containerColor = MaterialTheme.inar.card,
                    tonalElevation = 0.dp,
                    content = {
                        navBarItems(
                            currentDestination = currentDestination,
                            tabNavController = tabNavController,
                            activeAlerts = activeAlerts,
                        )
                    },
                )
            }
        },
        containerColor = MaterialTheme.inar.paper,
    ) { innerPadding ->
        NavHost(
            navController = tabNavController,
            startDestination = Tab.HOME.route,
            modifier = Modifier.padding(innerPadding),
        ) {
            composable(route = Tab.HOME.route) {
                MainScreenHomeContent(feedViewModel, rootNavController, feedKind, tabNavController, signedIn)(this, it)
            }
            // The filter lives in the shell, so it survives leaving the Feed tab and recreation of
            // the screen.
            composable(route = Tab.FEED.route) {
                MainScreenAlertFeedContent(feedViewModel, feedKind, rootNavController)(this, it)
            }
            // Map gets the shell's collected feed state for its region names, so it redraws with
            // every feed update.
            composable(route = Tab.MAP.route) {
                MainScreenAlertMapContent(rootNavController, feedState)(this, it)
            }
            composable(
                route = Tab.SPACE.route,
                content = AccountScreenContent(rootNavController, signedIn, authViewModel).content,
            )
        }
    }

    // The one-time offer of biometric unlock, raised by a full sign-in on a capable device.
    val showBiometricEnrollment by authViewModel.showBiometricEnrollment.collectAsState()
    if (showBiometricEnrollment) {
        AlertDialog(
            onDismissRequest = { authViewModel.dismissBiometricEnrollment() },
            title = { Text(stringResource(R.string.auth_biometric_enable_title)) },
            text = { Text(stringResource(R.string.auth_biometric_enable_message)) },
            confirmButton = {
                TextButton(onClick = { authViewModel.enrollBiometric() }) {
                    Text(stringResource(R.string.auth_biometric_enable_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { authViewModel.dismissBiometricEnrollment() }) {
                    Text(stringResource(R.string.auth_biometric_enable_decline))
                }
            },
        )
    }
}

/** One bar item per tab; the Feed tab carries the count of active alerts as a badge. */
@Composable
private fun RowScope.navBarItems(
    currentDestination: NavDestination?,
    tabNavController: NavHostController,
    activeAlerts: Int,
) {
    Tab.entries.forEach { tab ->
        val selected = currentDestination?.hierarchy?.any { it.route == tab.route } == true
        NavigationBarItem(
            selected = selected,
            onClick = { tabNavController.select(tab) },
            icon = {
                val icon = if (selected) tab.selectedIcon else tab.icon
                if (tab == Tab.FEED && activeAlerts > 0) {
                    BadgedBox(badge = { Badge { Text(activeAlerts.toString()) } }) {
                        Icon(icon, contentDescription = null)
                    }
                } else {
                    Icon(icon, contentDescription = null)
                }
            },
            label = { Text(stringResource(tab.labelRes)) },
        )
    }
}

/**
 * Navigates over the tab shell, unless the visitor is signed out — in which case the
 * sign-in gate is shown instead. Used for the destinations that require an account.
 */
internal fun NavController.openForAccount(signedIn: Boolean, route: String) =
    open(if (signedIn) route else Routes.LOGIN)

/** Navigates over the tab shell, keeping a single instance on top. */
internal fun NavController.open(route: String) {
    // Without this, a quick double tap would stack two copies of the same screen over the shell.
    navigate(route) { launchSingleTop = true }
}

/**
 * Selects a tab: pops back to the start destination while saving the state of the
 * popped tabs, and restores the saved state of the target tab.
 */
internal fun NavHostController.select(tab: Tab) = navigate(tab.route) {
    // Popping to the start destination keeps the tab stack at Home plus at most one tab, so Back
    // from any tab returns to Home before leaving; saveState keeps each popped tab's own stack for
    // later.
    popUpTo(graph.findStartDestination().id) { saveState = true }
    // Reselecting the tab already shown does not push a second copy of it.
    launchSingleTop = true
    // Brings back the state saved when this tab was last popped, so a tab reopens where it was
    // left rather than fresh.
    restoreState = true
}
