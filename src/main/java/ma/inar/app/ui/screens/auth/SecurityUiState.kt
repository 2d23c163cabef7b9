/*
 * Immutable snapshot of the security screen, holding loaded credentials, two-factor status, backup
 * codes and sessions beside results of the last action.
 */
package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError
import ma.inar.app.data.remote.dto.ActiveSession
import ma.inar.app.data.remote.dto.LinkedCredential

/**
 * Every field has a default, so a no-argument instance starts loading with empty lists.
 */
data class SecurityUiState(
    val isLoading: Boolean = true,
    val loadError: AuthError? = null,
    val credentials: List<LinkedCredential> = emptyList(),
    val twoFaEnabled: Boolean = false,
    val twoFaMethod: String = "",
    val backupCodeCount: Int? = null,
    val backupCodesLow: Boolean = false,
    val sessions: List<ActiveSession> = emptyList(),
    val isWorking: Boolean = false,
    /** Error from the last password change attempt. */
    val passwordError: AuthError? = null,
    val passwordLockedUntilMs: Long = 0,
    val passwordChanged: Boolean = false,
    /** Newly issued backup codes, if any. */
    val newBackupCodes: List<String>? = null,
    val proof: ProofFormState? = null,
    /** Result message of the last action. */
    val message: SecurityMessage? = null,
) {
    /**
     * True when any linked credential is a password, false while credentials is empty.
     */
    val hasPassword: Boolean get() = credentials.any { it.isPassword }
    /**
     * True only if a session other than the current one exists.
     */
    val hasOtherSessions: Boolean get() = sessions.any { !it.isCurrent }
}
