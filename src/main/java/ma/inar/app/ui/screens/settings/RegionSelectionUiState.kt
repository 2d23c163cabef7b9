package ma.inar.app.ui.screens.settings

import ma.inar.app.data.remote.dto.RegionDto

/** État de l'écran de sélection des régions. */
data class RegionSelectionUiState(
    val regions: List<RegionDto> = emptyList(),
    val filteredRegions: List<RegionDto> = emptyList(),
    /** Codes des régions sélectionnées par l'utilisateur. */
    val selectedCodes: Set<String> = emptySet(),
    val query: String = "",
    val isLoading: Boolean = true,
    val loadFailed: Boolean = false,
    val isSaving: Boolean = false,
    /** L'enregistrement a échoué. */
    val saveFailed: Boolean = false,
    /** Sauvegarde réussie. */
    val saved: Boolean = false,
) {
    /** L'utilisateur peut confirmer une fois les régions chargées, hors enregistrement en cours. */
    val canConfirm: Boolean
        get() = !isLoading && !loadFailed && !isSaving && regions.isNotEmpty()
}
