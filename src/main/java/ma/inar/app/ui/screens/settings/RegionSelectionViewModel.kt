/*
 * Backs a region-picking screen by keeping the region list, the text filter, the selected codes
 * and the load and save flags in one state flow. Construction starts collecting regions from the
 * repository and then calls load. load refreshes the repository and, for a signed-in citizen,
 * merges the account's manual regions into the locally stored selection. setQuery and toggleRegion
 * only change state. confirm sends the selected codes that are in the list to the device
 * repository and, when signed in, to the account, and stores them locally only after those calls
 * succeed.
 */
package ma.inar.app.ui.screens.settings

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.api.CitizenApi
import ma.inar.app.data.remote.dto.RegionDto
import ma.inar.app.data.remote.dto.UpdateRegionsRequest
import ma.inar.app.data.remote.dto.displayName
import ma.inar.app.domain.repository.DeviceRepository
import ma.inar.app.domain.repository.RegionRepository

@HiltViewModel
class RegionSelectionViewModel @Inject constructor(
    private val regionRepository: RegionRepository,
    private val citizenApi: CitizenApi,
    private val deviceRepository: DeviceRepository,
    private val devicePrefs: DevicePreferences,
    private val authPrefs: CitizenAuthPreferences,
) : ViewModel() {

    /**
     * Starts from the locally stored manual regions, so an earlier choice is shown before any
     * network call returns.
     */
    private val _uiState = MutableStateFlow(
        RegionSelectionUiState(selectedCodes = devicePrefs.manualRegions)
    )
    val uiState: StateFlow<RegionSelectionUiState> = _uiState.asStateFlow()

    /**
     * Falls back to "fr" when no language is stored; filter uses it for display names.
     */
    val language: String get() = devicePrefs.language ?: "fr"

    init {
        viewModelScope.launch {
            // Keeps collecting for the ViewModel's lifetime, and each emission is filtered again
            // with the current query so the filtered list never lags behind a new list.
            regionRepository.getRegions().collect { regions ->
                _uiState.update { state ->
                    state.copy(regions = regions, filteredRegions = filter(regions, state.query))
                }
            }
        }
        load()
    }

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, loadFailed = false) }
            // Only the success flag is used here; region data reaches the state through the
            // collector above.
            val refreshSuccess = regionRepository.refreshRegions()
            // Un refresh réussi OU un cache local non vide suffit à présenter la liste.
            val regionsAvailable = refreshSuccess || _uiState.value.regions.isNotEmpty()

            // Régions choisies manuellement sur le compte du citoyen connecté.
            val accountRegions = if (authPrefs.isAuthenticated()) {
                // null (échec) marque le chargement comme échoué.
                fetchAccountRegions()
            } else {
                emptySet()
            }
            // Account codes are added to the selection, never replacing it: local {A} and account
            // {B} give {A, B}, and a failed fetch adds nothing.
            _uiState.update { state ->
                state.copy(
                    isLoading = false,
                    selectedCodes = state.selectedCodes + (accountRegions ?: emptySet()),
                    loadFailed = !regionsAvailable || accountRegions == null,
                )
            }
        }
    }

    /**
     * Régions du compte de source manuelle. `null` si l'appel a échoué ou n'a renvoyé
     * aucune donnée.
     */
    private suspend fun fetchAccountRegions(): Set<String>? =
        try {
            citizenApi.getSubscribedRegions().data
                ?.filter { it.source == SOURCE_MANUAL }
                ?.map { it.regionCode }
                ?.toSet()
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled scope stops the coroutine instead of being
            // logged as a failed fetch.
            if (e is CancellationException) throw e
            Log.w(TAG, "Could not fetch the regions of the account: ${e.message}")
            null
        }

    fun setQuery(query: String) {
        _uiState.update { state ->
            state.copy(query = query, filteredRegions = filter(state.regions, query))
        }
    }

    /**
     * A query of " AB " becomes "ab" and keeps regions whose display name or code contains "ab"; a
     * blank query returns the full list unchanged.
     */
    private fun filter(regions: List<RegionDto>, query: String): List<RegionDto> {
        val q = query.trim().lowercase()
        if (q.isEmpty()) return regions
        return regions.filter {
            it.displayName(language).lowercase().contains(q) ||
                it.code.lowercase().contains(q)
        }
    }

    /**
     * Calling it twice with the same code restores the earlier selection.
     */
    fun toggleRegion(code: String) {
        _uiState.update { state ->
            val selected = state.selectedCodes
            state.copy(
                selectedCodes = if (selected.contains(code)) selected - code else selected + code
            )
        }
    }

    fun confirm() {
        // The state is read before launching, so toggles made while saving are not part of this
        // save.
        val state = _uiState.value
        if (!state.canConfirm) return
        // La sélection ne peut désigner que des régions présentées.
        val codes = state.selectedCodes.intersect(state.regions.map { it.code }.toSet())
        viewModelScope.launch {
            _uiState.update { it.copy(isSaving = true, saveFailed = false) }
            try {
                // The device update runs first. If the account call then throws, the manual
                // regions are not stored and `saveFailed` is set.
                deviceRepository.updateRegions(codes.toList())
                // Aligner aussi les abonnements du citoyen si connecté.
                if (authPrefs.isAuthenticated()) {
                    citizenApi.updateSubscribedRegions(UpdateRegionsRequest(codes.toList()))
                }
                devicePrefs.manualRegions = codes
                _uiState.update { it.copy(isSaving = false, saved = true) }
            } catch (e: Exception) {
                // Rethrown for the same reason as in fetchAccountRegions; any other failure only
                // clears isSaving and sets saveFailed.
                if (e is CancellationException) throw e
                Log.w(TAG, "Could not save the regions: ${e.message}")
                _uiState.update { it.copy(isSaving = false, saveFailed = true) }
            }
        }
    }

    companion object {
        private const val TAG = "RegionSelection"
        /**
         * load merges only account regions with this source.
         */
        private const val SOURCE_MANUAL = "manual"
    }
}
