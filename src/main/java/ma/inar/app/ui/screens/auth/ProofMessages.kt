package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError

/** What to show under the proof fields. Produced by [ProofFlow.messages]. */
data class ProofMessages(
    /** An error about the chosen field. */
    val field: AuthError? = null,
    /** An error with no field of its own. */
    val general: AuthError? = null,
    /** The password is locked out. */
    val locked: Boolean = false,
)
