package ma.inar.app.domain.usecase

import javax.inject.Inject
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.domain.model.DeviceCredentials
import ma.inar.app.domain.repository.DeviceRepository

class RegisterDeviceUseCase @Inject constructor(
    private val repository: DeviceRepository,
    private val prefs: DevicePreferences
) {
    /**
     * Register this device with the server and mark onboarding as completed.
     *
     * The onboarding completion flag flips ONLY after a successful register, so a
     * failure leaves onboarding incomplete. The exception is propagated to the caller.
     */
    suspend operator fun invoke(
        platform: String,
        language: String,
        osVersion: String? = null,
        appVersion: String? = null
    ): DeviceCredentials {
        // A blank stored token is sent as null, never as an empty string.
        val pushToken = prefs.pushToken?.takeIf { it.isNotBlank() }
        val credentials = repository.register(platform, language, pushToken, osVersion, appVersion)
        prefs.onboardingCompleted = true
        return credentials
    }
}
