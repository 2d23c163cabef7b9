/*
 * Drives the onboarding route from one shared UI state: a spinner while registration runs,
 * otherwise the location-permission screen. Permission answers go to the view model, and a granted
 * permission also requests the last known position. The redirect and error-clearing effects read
 * the same state, and each read of uiState.value during composition subscribes this content to
 * later changes.
 */
package ma.inar.app.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.onboarding.LocationPermissionScreen
import ma.inar.app.ui.screens.onboarding.OnboardingUiState
import ma.inar.app.ui.screens.onboarding.OnboardingViewModel

internal class OnboardingRouteContent(
	private val uiState: State<OnboardingUiState>,
	private val context: Context,
	private val navController: NavHostController,
	private val viewModel: OnboardingViewModel,
) {
	@Composable
	operator fun invoke(
		animatedContentScope: AnimatedContentScope,
		backStackEntry: NavBackStackEntry,
	) {
		// Keyed on isRegistered, so redirectFromOnboarding reruns each time that flag changes; a plain
		// recomposition never restarts it.
		LaunchedEffect(uiState.value.isRegistered) {
			redirectFromOnboarding(context, navController, uiState)
		}

		// While isRegistering is true, the permission screen is not composed at all, so its
		// callbacks cannot fire until registration ends.
		if (uiState.value.isRegistering) {
			Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
				CircularProgressIndicator()
			}
		} else {
			LocationPermissionScreen(
				onPermissionResult = { granted ->
					viewModel.onLocationResult(granted)
					// Only ask for a position once the permission was actually given
					if (granted) {
						requestLastLocation(context) { lat, lon, acc ->
							viewModel.reportPosition(lat, lon, acc)
						}
					}
				},
				onChooseManually = { viewModel.onLocationResult(false) },
			)
		}

		val error = uiState.value.registrationError
		if (error != null) {
			// Keyed on the error value, so clearing runs once for each distinct error, and the
			// effect leaves composition once the error returns to null.
			LaunchedEffect(error) {
				clearOnboardingError(viewModel)
			}
		}
	}
}
