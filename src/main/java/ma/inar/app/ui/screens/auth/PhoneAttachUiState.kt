package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError

/**
 * The defaults describe a fresh start: phone entry, nothing loading, no error, no countdown and no
 * proof prompt.
 */
data class PhoneAttachUiState(
    val step: Step = Step.ENTER_PHONE,
    val phone: String = "",
    val isLoading: Boolean = false,
    val error: AuthError? = null,
    val resendCountdown: Int = 0,
    /**
     * Set when the server refused the change with `proof_required` and the user has to prove
     * their identity. Null otherwise.
     */
    val proof: ProofFormState? = null,
) {
    enum class Step { ENTER_PHONE, ENTER_CODE, DONE }
}
