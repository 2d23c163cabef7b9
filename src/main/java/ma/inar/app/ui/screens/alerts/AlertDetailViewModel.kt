/*
 * Backs an alert detail screen. It takes the alert id from saved navigation state, loads the alert
 * with its acknowledged and marked-safe flags into one state flow, and lets the user acknowledge
 * the alert or mark themselves safe through the server. Region codes are turned into display names
 * in the stored language. Location and authentication are read from preferences on every access.
 */
package ma.inar.app.ui.screens.alerts

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.api.CitizenApi
import ma.inar.app.data.remote.dto.MarkSafeRequest
import ma.inar.app.data.remote.dto.displayName
import ma.inar.app.domain.repository.AlertRepository
import ma.inar.app.domain.repository.RegionRepository

@HiltViewModel
class AlertDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val alertRepository: AlertRepository,
    private val prefs: DevicePreferences,
    private val authPrefs: CitizenAuthPreferences,
    private val citizenApi: CitizenApi,
    regionRepository: RegionRepository
) : ViewModel() {

    /**
     * checkNotNull throws while the ViewModel is being built if no "alertId" argument was passed,
     * so every later step can rely on a non-null id.
     */
    private val alertId: String = checkNotNull(savedStateHandle.get<String>("alertId"))

    private val _uiState = MutableStateFlow(AlertDetailUiState())
    val uiState: StateFlow<AlertDetailUiState> = _uiState.asStateFlow()

    /**
     * Falls back to "fr" when no language is stored, and is read again on each access.
     */
    val language: String get() = prefs.language ?: "fr"

    /**
     * Each emitted region list is named with the language current at that moment. Upstream
     * collection stops five seconds after the last subscriber leaves.
     */
    val regionNames: StateFlow<Map<String, String>> = regionRepository.getRegions()
        .map { regions -> regions.associate { it.code to it.displayName(language) } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    init {
        // Starting the load from init means it runs as soon as the ViewModel exists, before the
        // screen collects uiState.
        loadAlert()
    }

    val hasLocation: Boolean get() = prefs.hasLocation
    val userLatitude: Double get() = prefs.lastLatitude
    val userLongitude: Double get() = prefs.lastLongitude

    fun isAuthenticated(): Boolean = authPrefs.isAuthenticated()

    private fun loadAlert() {
        viewModelScope.launch {
            try {
                val alert = alertRepository.getAlertById(alertId)
                // A missing alert skips the acknowledgement lookup and counts as not acknowledged.
                val ack = if (alert != null) alertRepository.isAlertAcknowledged(alert) else false
                val safe = prefs.isMarkedSafe(alertId)
                _uiState.value = AlertDetailUiState(
                    alert = alert,
                    isLoading = false,
                    markedSafe = safe,
                    isAcknowledged = ack
                )
            } catch (e: Exception) {
                // Any failure ends loading with no alert, and the other flags fall back to
                // AlertDetailUiState's defaults.
                _uiState.value = AlertDetailUiState(alert = null, isLoading = false)
            }
        }
    }

    fun acknowledge() {
        // Does nothing until an alert has loaded.
        val alert = _uiState.value.alert ?: return
        alertRepository.acknowledgeAlert(alert)
        _uiState.value = _uiState.value.copy(isAcknowledged = true)
    }

    fun markSafe() {
        // An unauthenticated call returns without touching the state.
        if (!authPrefs.isAuthenticated()) return
        viewModelScope.launch {
            // Each exit path below clears isMarkingSafe again: a refused request, success or an
            // exception.
            _uiState.value = _uiState.value.copy(isMarkingSafe = true)
            try {
                // Stored only after the server call succeeds, so a failed or refused request leaves
                // the screen unmarked.
                if (!citizenApi.markSafe(MarkSafeRequest(alertId)).isSuccessful) {
                    _uiState.value = _uiState.value.copy(isMarkingSafe = false)
                    return@launch
                }
                prefs.setMarkedSafe(alertId, true)
                _uiState.value = _uiState.value.copy(isMarkingSafe = false, markedSafe = true)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isMarkingSafe = false)
            }
        }
    }
}
