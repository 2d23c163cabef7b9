package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError

/**
 * The re-authentication prompt, set when the server refused a change with `proof_required`.
 */
data class ProofFormState(
    val methods: List<ProofMethod>,
    val isSubmitting: Boolean = false,
    val error: AuthError? = null,
    /** Epoch millis the prompt is locked out until; 0 when not locked. */
    val lockedUntilMs: Long = 0,
) {
    /** True when the password is not among the accepted methods. */
    val acceptsOnlyCode: Boolean get() = ProofMethod.PASSWORD !in methods
}
