/*
 * Sealed set of states for an email-verification screen; only the password-entry and unreachable
 * cases carry data, while the others are stateless singletons.
 */
package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError

sealed class VerifyEmailState {
    data object Verifying : VerifyEmailState()

    data object AlreadyVerified : VerifyEmailState()

    /** Email and password must be entered to finish verification. */
    data class NeedsPassword(
        val error: AuthError? = null,
        val lockedUntilMs: Long = 0L,
        val submitting: Boolean = false,
    ) : VerifyEmailState()

    data object Expired : VerifyEmailState()

    data object Invalid : VerifyEmailState()

    /**
     * Unlike the singletons, this keeps the AuthError that caused it.
     */
    data class Unreachable(val error: AuthError) : VerifyEmailState()
}
