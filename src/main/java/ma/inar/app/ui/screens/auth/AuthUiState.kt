/*
 * Screen states for phone one-time-code sign-in: idle, requesting, code sent with expiry and
 * countdown, verifying, then an authenticated user or an AuthError.
 */
package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError
import ma.inar.app.domain.model.CitizenUser

sealed class AuthUiState {
    data object Idle : AuthUiState()
    data object RequestingOTP : AuthUiState()
    data class OTPSent(val phone: String, val expiresIn: Int, val countdown: Int) : AuthUiState()
    data object Verifying : AuthUiState()
    data class Authenticated(val user: CitizenUser) : AuthUiState()
    data class Error(val error: AuthError) : AuthUiState()
}
