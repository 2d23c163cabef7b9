/*
 * Shows the report form for its route; backing out pops the navigation stack, returning to
 * whichever destination opened the form.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.reports.ReportFormScreen

internal class ReportFormRouteContent(
	private val navController: NavHostController,
) {
	@Composable
	operator fun invoke(
		animatedContentScope: AnimatedContentScope,
		backStackEntry: NavBackStackEntry,
	) {
		ReportFormScreen(
			onNavigateBack = { navController.popBackStack() },
		)
	}
}
