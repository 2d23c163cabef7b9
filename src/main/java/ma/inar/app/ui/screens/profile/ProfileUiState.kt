/*
 * Immutable state for the profile screen: the user, progress flags for loading, saving and account
 * deletion, an optional isSafe value, a deletion-finished flag, an auth error and an optional
 * integer success message.
 */
package ma.inar.app.ui.screens.profile

import ma.inar.app.auth.AuthError
import ma.inar.app.domain.model.CitizenUser

data class ProfileUiState(
    val user: CitizenUser? = null,
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSafe: Boolean? = null,
    val isDeletingAccount: Boolean = false,
    val accountDeleted: Boolean = false,
    val error: AuthError? = null,
    val successMessage: Int? = null,
)
