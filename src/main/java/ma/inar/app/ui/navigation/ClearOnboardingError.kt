/*
 * Suspending pass-through to the onboarding view model's clearError.
 */
package ma.inar.app.ui.navigation

import ma.inar.app.ui.screens.onboarding.OnboardingViewModel

internal suspend fun clearOnboardingError(
    viewModel: OnboardingViewModel,
) {
    viewModel.clearError()
}
