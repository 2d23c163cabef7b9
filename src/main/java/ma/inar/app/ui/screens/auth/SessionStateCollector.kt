package ma.inar.app.ui.screens.auth

import kotlinx.coroutines.flow.FlowCollector
import ma.inar.app.auth.SessionState

/**
 * The collector for [AuthViewModel]'s session subscription: mirrors each
 * [SessionState] into the auth UI state.
 */
internal class SessionStateCollector(
    private val viewModel: AuthViewModel,
) : FlowCollector<SessionState> {
    /**
     * SignedIn always overwrites the current state, even mid-flow; SignedOut only clears
     * Authenticated.
     */
    override suspend fun emit(value: SessionState) {
        when (value) {
            is SessionState.SignedIn -> {
                viewModel._uiState.value = AuthUiState.Authenticated(value.user)
            }

            SessionState.SignedOut -> {
                // Only an authenticated screen is reset; any other state is left as it is.
                if (viewModel._uiState.value is AuthUiState.Authenticated) {
                    viewModel._uiState.value = AuthUiState.Idle
                }
            }
        }
    }
}
