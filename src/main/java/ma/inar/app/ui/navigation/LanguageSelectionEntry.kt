/*
 * Connects language choice to both the onboarding view model and the app-wide language setting,
 * then moves on to the location destination. invoke builds one remembered callback, and
 * LanguageSelectionScreen calls it with the selected language code.
 */
package ma.inar.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.inar.app.ui.screens.onboarding.LanguageSelectionScreen
import ma.inar.app.ui.screens.onboarding.OnboardingViewModel
import ma.inar.app.ui.util.applyAppLanguage

/**
 * Destination content for the language selection screen.
 * Stores and applies the chosen language, then replaces this destination with "location".
 */
internal class LanguageSelectionEntry(
    private val viewModel: OnboardingViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") navBackStackEntry: NavBackStackEntry,
    ) {
        // Remembered per viewModel and navController, so recomposition does not hand the screen a
        // new callback instance.
        val onSelected: (String) -> Unit =
            remember(viewModel, navController) {
                { code ->
                    viewModel.selectLanguage(code)
                    // Runs after the view model has stored the code and before navigation starts,
                    // so both happen before this destination is left.
                    applyAppLanguage(code)
                    navController.navigate(Routes.LOCATION) {
                        // Popping the language route inclusively means back from location skips
                        // language selection instead of reopening it.
                        popUpTo(Routes.LANGUAGE) { inclusive = true }
                    }
                }
            }

        LanguageSelectionScreen(onSelected)
    }
}
