/*
 * Holds onboarding screen state; locationGranted is nullable and starts at null, distinct from
 * false.
 */
package ma.inar.app.ui.screens.onboarding

data class OnboardingUiState(
    val selectedLanguage: String? = null,
    val isRegistering: Boolean = false,
    val registrationError: String? = null,
    val isRegistered: Boolean = false,
    val locationGranted: Boolean? = null,
    val positionReported: Boolean = false,
)
