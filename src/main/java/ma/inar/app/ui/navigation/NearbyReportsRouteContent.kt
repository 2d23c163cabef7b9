/*
 * Shows the nearby-reports screen for its route and handles back by popping the navigation stack,
 * which returns to the destination below this entry.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.reports.NearbyReportsScreen

internal class NearbyReportsRouteContent(
	private val navController: NavHostController,
) {
	@Composable
	operator fun invoke(
		animatedContentScope: AnimatedContentScope,
		backStackEntry: NavBackStackEntry,
	) {
		NearbyReportsScreen(
			onNavigateBack = { navController.popBackStack() },
		)
	}
}
