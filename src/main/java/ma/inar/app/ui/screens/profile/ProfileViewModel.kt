package ma.inar.app.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ma.inar.app.R
import ma.inar.app.auth.AuthError
import ma.inar.app.auth.AuthSession
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.ApiFailure
import ma.inar.app.data.remote.api.CitizenApi
import ma.inar.app.data.remote.api.CitizenAuthApi
import ma.inar.app.data.remote.dto.LogoutRequest
import ma.inar.app.data.remote.dto.UpdateProfileRequest
import ma.inar.app.domain.model.CitizenUser

/**
 * Loads the citizen's profile, the paged alert history and the citizen's own Safe status,
 * and owns the authenticated profile edit (name + preferred language) and account deletion.
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val citizenApi: CitizenApi,
    private val citizenAuthApi: CitizenAuthApi,
    private val authPrefs: CitizenAuthPreferences,
    private val authSession: AuthSession,
    private val devicePrefs: DevicePreferences,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    private val _historyState = MutableStateFlow(AlertHistoryUiState())
    val historyState: StateFlow<AlertHistoryUiState> = _historyState.asStateFlow()

    init {
        loadProfile()
        loadSafeStatus()
    }

    private fun loadProfile() {
        // Without a session no request is made and the state keeps its defaults.
        if (!authPrefs.isAuthenticated) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                val response = citizenApi.getUserProfile()
                val data = response.data
                if (response.status == "success" && data != null) {
                    _uiState.value = _uiState.value.copy(
                        user = CitizenUser(
                            id = data.id,
                            phone = data.phone,
                            email = data.email,
                            emailVerified = data.emailVerified,
                            name = data.name,
                            language = data.language,
                            createdAt = data.createdAt,
                        ),
                        isLoading = false,
                    )
                } else {
                    // If the server didn't return profile data, fall back to what the
                    // local session already knows so the screen never looks empty.
                    _uiState.value = _uiState.value.copy(user = locallyKnownUser(), isLoading = false)
                }
            } catch (_: Exception) {
                // Any failure, including a network error, falls back to the locally stored
                // identity.
                _uiState.value = _uiState.value.copy(user = locallyKnownUser(), isLoading = false)
            }
        }
    }

    fun loadAlertHistory() {
        // A page still in flight is not asked for again.
        if (!authPrefs.isAuthenticated || !_historyState.value.hasMore || _historyState.value.isLoading || _historyState.value.isLoadingMore) return
        // Read before launching: page 1 replaces the list and shows the refresh indicator, while
        // later pages append and show the load-more indicator.
        val isFirstPage = _historyState.value.currentPage == 1
        viewModelScope.launch {
            _historyState.value = _historyState.value.copy(
                isLoading = isFirstPage,
                isLoadingMore = !isFirstPage,
            )
            try {
                val response = citizenApi.getAlertHistory(_historyState.value.currentPage)
                val alerts = response.data
                if (response.status == "success" && alerts != null) {
                    val merged = if (isFirstPage) alerts else _historyState.value.alerts + alerts
                    // A full page of PAGE_SIZE advances currentPage and keeps hasMore true; a
                    // short page leaves the page number alone and sets hasMore false. For example,
                    // 20 alerts on page 1 move to page 2, while 7 alerts stop paging, so later
                    // calls return at the guard above.
                    _historyState.value = _historyState.value.copy(
                        alerts = merged,
                        isLoading = false,
                        isLoadingMore = false,
                        currentPage = _historyState.value.currentPage + if (alerts.size == PAGE_SIZE) 1 else 0,
                        hasMore = alerts.size == PAGE_SIZE,
                    )
                } else {
                    _historyState.value = _historyState.value.copy(
                        isLoading = false,
                        isLoadingMore = false,
                    )
                }
            } catch (_: Exception) {
                // Failed fetch — keep the alerts already loaded and stop spinning.
                _historyState.value = _historyState.value.copy(
                    isLoading = false,
                    isLoadingMore = false,
                )
            }
        }
    }

    fun refreshAlertHistory() {
        // Replacing the whole state drops the loaded alerts and paging position, so the following
        // load starts from the default page.
        _historyState.value = AlertHistoryUiState()
        loadAlertHistory()
    }

    /**
     * Deletes the citizen's account and signs out only on success — on any failure the error
     * state is set and the session is left intact, so the citizen can retry or keep using the
     * app. After deletion, a best-effort logout invalidates the refresh token, then local
     * tokens are wiped through [AuthSession.signOut].
     */
    fun deleteAccount() {
        if (!authPrefs.isAuthenticated) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isDeletingAccount = true, error = null)
            try {
                // Captured before the delete call so the logout below still has the token held at
                // the time of deletion.
                val refreshToken = authPrefs.getRefreshToken()
                val response = citizenApi.deleteAccount()

                // A non-2xx response does not throw here, so it is checked explicitly and the
                // session is left intact.
                if (!response.isSuccessful) {
                    _uiState.value = _uiState.value.copy(isDeletingAccount = false, error = AuthError.UNEXPECTED)
                    return@launch
                }

                // Invalidate the session tokens server-side (best effort) while they still exist.
                if (!refreshToken.isNullOrBlank()) {
                    try {
                        citizenAuthApi.logout(LogoutRequest(refreshToken))
                    } catch (_: Exception) {
                        // Best-effort: local wipe below still ends the session.
                    }
                }

                // Runs whether or not the remote logout succeeded.
                authSession.signOut()
                _uiState.value = _uiState.value.copy(isDeletingAccount = false, accountDeleted = true)
            } catch (e: CancellationException) {
                // Rethrown so scope cancellation propagates instead of surfacing as an error
                // state.
                throw e
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isDeletingAccount = false,
                    error = AuthError.from(ApiFailure.from(e)),
                )
            }
        }
    }

    /** Marks the citizen as safe when any of their safety marks is safe. */
    private fun loadSafeStatus() {
        if (!authPrefs.isAuthenticated) return
        viewModelScope.launch {
            try {
                val response = citizenApi.getSafeStatus()
                // No data leaves isSafe at its previous value.
                val marks = response.data ?: return@launch
                _uiState.value = _uiState.value.copy(isSafe = marks.any { it.isSafe() })
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Non-critical — the profile still renders without the safe banner.
            }
        }
    }

    /**
     * Updates the citizen's display name and/or preferred app language. Keeps the session's
     * cached user and the locally-persisted language in sync with the server's returned data.
     */
    fun updateProfile(name: String?, language: String?) {
        // Ignored while a save is in progress, so saves do not overlap.
        if (!authPrefs.isAuthenticated || _uiState.value.isSaving) return
        val current = _uiState.value.user
        // Name is trimmed, and language is only checked for blankness. A value that is blank or
        // equal to the current one becomes null and is left out of the request. For example, a
        // name that trims to the current name is dropped.
        val newName = name?.trim()?.takeIf { it.isNotEmpty() && it != current?.name }
        val newLanguage = language?.takeIf { it.isNotBlank() && it != current?.language }
        // Nothing changed, so no request is sent and isSaving stays false.
        if (newName == null && newLanguage == null) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true, error = null)
            try {
                val response = citizenApi.updateProfile(UpdateProfileRequest(name = newName, language = newLanguage))
                // A reply without a success status saved nothing, so the error is shown instead.
                if (response.status != "success") {
                    _uiState.value = _uiState.value.copy(isSaving = false, error = AuthError.UNEXPECTED)
                    return@launch
                }
                val data = response.data
                // Server-returned fields take precedence and fall back to the current values. If
                // no user is loaded, updated is null. The session user is updated from its own
                // copy when present, otherwise from updated.
                val updated = _uiState.value.user?.copy(
                    name = data?.name ?: _uiState.value.user?.name,
                    language = data?.language ?: _uiState.value.user?.language,
                )
                // Keep the shared session user in sync.
                (authSession.currentUser ?: updated)?.let { su ->
                    authSession.updateUser(
                        su.copy(
                            name = updated?.name,
                            language = updated?.language,
                        ),
                    )
                }
                if (newLanguage != null) {
                    // Prefers the language the server returned over the requested one.
                    devicePrefs.language = updated?.language ?: newLanguage
                }
                _uiState.value = _uiState.value.copy(
                    user = updated,
                    isSaving = false,
                    successMessage = R.string.profile_updated,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isSaving = false,
                    error = AuthError.from(ApiFailure.from(e)),
                )
            }
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun clearSuccess() {
        _uiState.value = _uiState.value.copy(successMessage = null)
    }

    /** Fallback identity built purely from the locally-persisted session when the API is unavailable. */
    private fun locallyKnownUser(): CitizenUser = CitizenUser(
        id = authPrefs.userId ?: "",
        phone = authPrefs.phone?.takeIf { it.isNotBlank() },
        email = authPrefs.email?.takeIf { it.isNotBlank() },
        name = null,
        createdAt = "",
    )

    companion object {
        // A full page of this size means more history may follow.
        private const val PAGE_SIZE = 20
    }
}
