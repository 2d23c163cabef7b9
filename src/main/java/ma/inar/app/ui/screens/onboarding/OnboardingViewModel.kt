/*
 * Runs onboarding: choosing a language, registering the device through the use case, then
 * reporting a location. All progress is kept in one state flow that the screen observes.
 * Registration needs a selected language first, and a location-permission result starts
 * registration if it has not yet succeeded. A position reported while registration is running is
 * held and replayed after success.
 */
package ma.inar.app.ui.screens.onboarding

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ma.inar.app.BuildConfig
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.domain.repository.DeviceRepository
import ma.inar.app.domain.usecase.RegisterDeviceUseCase

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val registerUseCase: RegisterDeviceUseCase,
    private val deviceRepository: DeviceRepository,
    private val prefs: DevicePreferences,
) : ViewModel() {

    private data class Position(val latitude: Double, val longitude: Double, val accuracy: Float)

    private val _uiState = MutableStateFlow(OnboardingUiState())
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    // Position reported while registration is running; sent once registration succeeds.
    private var positionAwaitingRegistration: Position? = null

    fun isOnboardingCompleted(): Boolean = prefs.onboardingCompleted

    fun selectLanguage(languageCode: String) {
        _uiState.value = _uiState.value.copy(selectedLanguage = languageCode)
        // The language is written to both the UI state and the stored preferences.
        prefs.language = languageCode
    }

    fun registerDevice() {
        // Does nothing until a language has been chosen.
        val lang = _uiState.value.selectedLanguage ?: return
        // Stops a second, overlapping registration, for example when onLocationResult arrives
        // while one is already running.
        if (_uiState.value.isRegistering || _uiState.value.isRegistered) return
        _uiState.value = _uiState.value.copy(isRegistering = true, registrationError = null)
        viewModelScope.launch {
            try {
                registerUseCase(
                    "android",
                    lang,
                    "Android ${Build.VERSION.RELEASE}",
                    BuildConfig.VERSION_NAME,
                )
                _uiState.value = _uiState.value.copy(
                    isRegistering = false,
                    isRegistered = true,
                )
                // The held position is cleared before it is sent, so it goes out once.
                // isRegistering is already false here, so reportPosition launches the update
                // instead of holding the position again.
                positionAwaitingRegistration?.let { pos ->
                    positionAwaitingRegistration = null
                    reportPosition(pos.latitude, pos.longitude, pos.accuracy)
                }
            } catch (e: Exception) {
                // isRegistered stays false, so a later registerDevice or onLocationResult call
                // retries.
                _uiState.value = _uiState.value.copy(
                    isRegistering = false,
                    registrationError = e.message ?: "Registration failed",
                )
            }
        }
    }

    fun onLocationResult(granted: Boolean) {
        _uiState.value = _uiState.value.copy(locationGranted = granted)
        // Registration starts whether permission was granted or denied.
        if (!_uiState.value.isRegistered) {
            registerDevice()
        }
    }

    fun reportPosition(latitude: Double, longitude: Double, accuracy: Float) {
        if (_uiState.value.isRegistering) {
            // Only the latest position is kept; an earlier held one is overwritten.
            positionAwaitingRegistration = Position(latitude, longitude, accuracy)
            return
        }
        viewModelScope.launch {
            try {
                // The timestamp is the current UTC time in ISO-8601 form, ending in Z.
                val ts = DateTimeFormatter.ISO_INSTANT
                    .format(Instant.now().atOffset(ZoneOffset.UTC))
                deviceRepository.updatePosition(
                    latitude,
                    longitude,
                    accuracy,
                    ts,
                )
                // A failed update is ignored, so positionReported stays false.
                _uiState.value = _uiState.value.copy(positionReported = true)
            } catch (_: Exception) {
            }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(registrationError = null)
    }
}
