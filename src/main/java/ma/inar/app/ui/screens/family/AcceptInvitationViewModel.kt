package ma.inar.app.ui.screens.family

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.data.remote.api.CitizenApi
import ma.inar.app.data.remote.dto.AcceptInvitationRequest

/**
 * Drives accepting a family invitation. Keeps the token in [PendingFamilyInvitation]
 * when the citizen has to sign in first.
 */
@HiltViewModel
class AcceptInvitationViewModel @Inject constructor(
    private val citizenApi: CitizenApi,
    private val authPrefs: CitizenAuthPreferences,
    private val pendingInvitation: PendingFamilyInvitation,
) : ViewModel() {

    /**
     * Read once at creation; accept() checks sign-in again before calling the server.
     */
    private val _state = MutableStateFlow(
        // A signed-out citizen must sign in before the invitation can be accepted.
        if (authPrefs.isAuthenticated()) AcceptState.Ready() else AcceptState.SignInRequired,
    )
    val state: StateFlow<AcceptState> = _state.asStateFlow()

    fun accept(token: String) {
        // Only Ready may submit, so a second tap while Accepting, or after Accepted, is ignored.
        if (_state.value !is AcceptState.Ready) return
        // The session may have ended since this view model was created.
        if (!authPrefs.isAuthenticated()) {
            _state.value = AcceptState.SignInRequired
            return
        }
        _state.value = AcceptState.Accepting
        viewModelScope.launch {
            try {
                citizenApi.acceptFamilyInvitation(AcceptInvitationRequest(token))
                _state.value = AcceptState.Accepted
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.value = AcceptState.Ready(
                    FamilyError.from(e, FamilyError.ACCEPT_CODES),
                )
            }
        }
    }

    /** Stores the token so the invitation can be accepted after sign-in. */
    fun keepForAfterSignIn(token: String) {
        pendingInvitation.keep(token)
    }
}
