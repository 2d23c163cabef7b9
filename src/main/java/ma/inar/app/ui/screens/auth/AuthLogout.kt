package ma.inar.app.ui.screens.auth

import java.util.concurrent.CancellationException
import ma.inar.app.data.remote.dto.LogoutRequest

/**
 * One logout attempt as a single suspendable action: a remote
 * ([CitizenAuthApi.logout]) revocation of the refresh token, then the local
 * sign-out and UI reset.
 *
 * [signOutAndReset] runs on every exit — normal, [CancellationException],
 * or any other [Exception]/[Throwable] — so a cancelling caller never
 * leaves the device half-logged-out (server session gone, local still
 * signed-in).
 */
internal class AuthLogout(
    private val viewModel: AuthViewModel,
    private val refreshToken: String?,
) {
    suspend fun run() {
        // Swallow the remote call's failure — a refresh token that
        // won't revoke server-side must never leave the device
        // half-logged-out (still signed-in locally).
        try {
            // A null or blank token skips the server call, but the finally block still signs out
            // locally.
            if (!refreshToken.isNullOrBlank()) {
                viewModel.citizenAuthApi.logout(LogoutRequest(refreshToken))
            }
        } catch (e: CancellationException) {
            // Let the cancellation propagate; the finally block still signs out.
            throw e
        } catch (e: Exception) {
            // Best-effort: the local sign-out below is what matters.
        } finally {
            // Runs after the remote attempt in every case, including when it was skipped or threw.
            signOutAndReset()
        }
    }

    private fun signOutAndReset() {
        // Disable biometrics and cancel the lockout countdown before the session is cleared.
        viewModel.biometricAuthManager.disable()
        // Null when no lockout countdown is running.
        viewModel.countdownJob?.cancel()
        viewModel.session.signOut()
        // Reset the UI explicitly — the signed-out observer resets only from
        // Authenticated, so a sign-in in progress must not survive this.
        viewModel._uiState.value = AuthUiState.Idle
        // Cleared together with the UI state, so no earlier outcome is left behind after logout.
        viewModel._authResult.value = AuthResult.None
    }
}
