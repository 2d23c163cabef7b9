/*
 * Shows the region selection screen, where back and continue both just pop the navigation stack,
 * so no selected region is handed to the previous destination through navigation.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.settings.RegionSelectionScreen

internal class RegionSelectionRouteContent(
	private val navController: NavHostController,
) {
	@Composable
	operator fun invoke(
		animatedContentScope: AnimatedContentScope,
		backStackEntry: NavBackStackEntry,
	) {
		RegionSelectionScreen(
			onNavigateBack = { navController.popBackStack() },
			onContinue =
				{ navController.popBackStack() },
		)
	}
}
