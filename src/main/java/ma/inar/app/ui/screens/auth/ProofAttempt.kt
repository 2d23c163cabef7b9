package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError

/**
 * The outcome of a call that may require proof of identity, as an explicit value the caller
 * can branch on.
 */
sealed class ProofAttempt<out T> {
    /** Show the proof prompt with this form. */
    data class Ask(val form: ProofFormState) : ProofAttempt<Nothing>()

    /** The call failed with an error the proof form does not handle. */
    data class Failed(val error: AuthError) : ProofAttempt<Nothing>()

    /** The call succeeded with [value]. */
    data class Done<out T>(val value: T) : ProofAttempt<T>()
}
