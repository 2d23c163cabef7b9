package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError
import ma.inar.app.auth.AuthSession

/**
 * State for the two-factor verification step.
 */

data class TwoFactorUiState(
    val method: String = AuthSession.METHOD_TOTP,
    val isLoading: Boolean = false,
    val isSending: Boolean = false,
    val codeSent: Boolean = false,
    val resendCountdown: Int = 0,
    val error: AuthError? = null,
    val recoveryError: AuthError? = null,
    val failedAttempts: Int = 0,
    val recoverySmsSent: Boolean = false,
    /** The login session is over. */
    val sessionOver: Boolean = false,
    /** Advances once per mistyped code. */
    val wrongCodeSignal: Int = 0,
)
