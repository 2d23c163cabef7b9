package ma.inar.app.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Base64
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ma.inar.app.auth.AuthError
import ma.inar.app.data.remote.ApiFailure
import ma.inar.app.data.remote.api.CitizenAuthApi
import ma.inar.app.data.remote.dto.TOTPConfirmRequest

/**
 * Drives TOTP enrolment: the optional identity-proof prompt, the QR step, code confirmation
 * and finally the backup codes.
 *
 * When the server asks for an identity proof, [uiState] carries the form the screen shows.
 */
@HiltViewModel
class TotpSetupViewModel @Inject constructor(
    private val citizenAuthApi: CitizenAuthApi,
) : ViewModel() {

    private val _uiState = MutableStateFlow(TotpSetupUiState())
    val uiState: StateFlow<TotpSetupUiState> = _uiState.asStateFlow()

    /** Kicks off the first enrolment request. */
    fun begin() {
        // Only start when nothing is loading and no proof form is open.
        val state = _uiState.value
        // This prevents a second concurrent setup request.
        if (state.isLoading || state.proof != null) return
        requestSetup(IdentityProof.NONE)
    }

    /**
     * Called when the user submits the identity-proof dialog. Re-requests setup with the
     * credential they supplied.
     */
    fun submitProof(proof: IdentityProof) {
        if (!ProofFlow.maySubmit(_uiState.value.proof, proof)) return
        requestSetup(proof)
    }

    fun dismissProof() {
        val state = _uiState.value
        // ProofFlow decides whether the form may be closed.
        if (!ProofFlow.mayDismiss(state.proof)) return

        // An expired flow shows the expiry error once the form is closed.
        _uiState.value = state.copy(
            proof = null,
            error = if (state.expired) AuthError.TOTP_SETUP_EXPIRED else null,
        )
    }

    private fun requestSetup(proof: IdentityProof) {
        viewModelScope.launch {
            val before = _uiState.value
            // While a proof form is open it stays visible in its submitting state instead of the
            // page-level spinner.
            if (before.proof == null) _uiState.value = before.copy(isLoading = true, error = null)
            else _uiState.value = before.copy(error = null, proof = ProofFlow.submitting(before.proof))

            when (val attempt = ProofFlow.attempt(before.proof) {
                citizenAuthApi.setupTOTP(proof.toRequest()).data
            }) {
                is ProofAttempt.Done -> {
                    val setup = attempt.value
                    // A missing body or blank secret is treated as unexpected, and any open proof
                    // form is closed.
                    if (setup == null || setup.secret.isBlank()) {
                        _uiState.value = _uiState.value.copy(isLoading = false, proof = null, error = AuthError.UNEXPECTED)
                    } else {
                        // Start from a fresh state for the QR step.
                        _uiState.value = TotpSetupUiState(
                            step = TotpSetupUiState.Step.QR,
                            secret = setup.secret,
                            qrPng = decodeQr(setup.qrCodeB64),
                            backupCodes = setup.backupCodes,
                            replacesExisting = setup.replacesExisting,
                        )
                    }
                }
                is ProofAttempt.Ask -> _uiState.value = _uiState.value.copy(isLoading = false, proof = attempt.form)
                is ProofAttempt.Failed -> _uiState.value = _uiState.value.copy(isLoading = false, proof = null, error = attempt.error)
            }
        }
    }

    fun goToConfirm() {
        // Only QR moves to CONFIRM, so repeated taps or late calls change nothing.
        if (_uiState.value.step != TotpSetupUiState.Step.QR) return
        _uiState.value = _uiState.value.copy(step = TotpSetupUiState.Step.CONFIRM, error = null)
    }

    fun backToQr() {
        if (_uiState.value.step != TotpSetupUiState.Step.CONFIRM) return
        _uiState.value = _uiState.value.copy(step = TotpSetupUiState.Step.QR, error = null)
    }

    /** Confirms [code]; on success, reveals the backup codes for the user to save. */
    fun confirm(code: String) {
        val state = _uiState.value
        // Input other than exactly six characters, a second tap while loading or a call outside
        // the confirm step is ignored.
        if (state.step != TotpSetupUiState.Step.CONFIRM || state.isLoading || code.length != 6) return
        viewModelScope.launch {
            _uiState.value = state.copy(isLoading = true, error = null)
            try {
                citizenAuthApi.confirmTOTP(TOTPConfirmRequest(code))
                _uiState.value = _uiState.value.copy(isLoading = false, step = TotpSetupUiState.Step.BACKUP_CODES)
            } catch (e: CancellationException) {
                // Cancellation must propagate; without this rethrow the generic catch below would
                // turn a cancelled scope into an error state.
                throw e
            } catch (e: Exception) {
                val error = AuthError.from(ApiFailure.from(e))
                // StateFlow skips equal values, so a repeated INVALID_CODE alone would not reach
                // the screen again; bumping the counter makes each wrong code a distinct state.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = error,
                    expired = error == AuthError.TOTP_SETUP_EXPIRED,
                    wrongCodeSignal = _uiState.value.wrongCodeSignal + if (error == AuthError.INVALID_CODE) 1 else 0,
                )
            }
        }
    }

    companion object {
        /**
         * Decodes the QR image bytes. Accepts either a data URL (everything after `base64,` is
         * used) or bare Base64; tries the plain decoder first and falls back to the MIME one.
         *
         * A failed or empty decode yields empty bytes.
         */
        fun decodeQr(value: String): ByteArray {
            // "data:image/png;base64,AAA" yields "AAA"; input without the marker is used whole.
            val encoded = value.substringAfter("base64,", missingDelimiterValue = value).trim()
            if (encoded.isEmpty()) return ByteArray(0)
            return try {
                Base64.getDecoder().decode(encoded)
            } catch (_: IllegalArgumentException) {
                try {
                    // The MIME decoder ignores line breaks and other characters outside the
                    // alphabet, so wrapped Base64 still decodes.
                    Base64.getMimeDecoder().decode(encoded)
                } catch (_: IllegalArgumentException) {
                    ByteArray(0)
                }
            }
        }
    }
}
