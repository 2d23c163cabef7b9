package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError

/** State of the reset password screen. Immutable. */
sealed class ResetPasswordState {
    /**
     * The hierarchy is sealed, so a `when` over these states needs no else branch.
     */
    data object Idle : ResetPasswordState()
    data object Submitting : ResetPasswordState()

    /** Password changed. */
    data object Done : ResetPasswordState()

    /** The reset link can no longer be used. */
    data object LinkExpired : ResetPasswordState()

    /** The request failed with [error]. */
    data class Failed(val error: AuthError) : ResetPasswordState()
}
