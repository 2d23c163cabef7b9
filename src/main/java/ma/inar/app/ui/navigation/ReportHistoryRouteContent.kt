/*
 * Shows the report history screen, and its back action pops the navigation stack to return to the
 * destination that opened this history.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.reports.ReportHistoryScreen

internal class ReportHistoryRouteContent(
	private val navController: NavHostController,
) {
	@Composable
	operator fun invoke(
		animatedContentScope: AnimatedContentScope,
		backStackEntry: NavBackStackEntry,
	) {
		ReportHistoryScreen(onNavigateBack = { navController.popBackStack() })
	}
}
