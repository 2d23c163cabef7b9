/*
 * Runs the second sign-in step and its recovery paths against the partial token held in the
 * session, and exposes screen state and a sign-in result as state flows. start must run first to
 * fix the factor. sendCode, verify and the recovery methods each read the partial bearer, raise a
 * loading or sending flag, call the API in viewModelScope and send failures through fail. submit
 * hands a successful answer to the sign-in completer, and fail maps errors, counts wrong codes and
 * clears the second factor when the step can no longer succeed.
 */
package ma.inar.app.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ma.inar.app.auth.AuthError
import ma.inar.app.auth.AuthNotice
import ma.inar.app.auth.AuthSession
import ma.inar.app.auth.SignInCompleter
import ma.inar.app.auth.SignInOutcome
import ma.inar.app.data.remote.ApiFailure
import ma.inar.app.data.remote.api.CitizenAuthApi
import ma.inar.app.data.remote.dto.ApiResponse
import ma.inar.app.data.remote.dto.BackupCodeRecoverRequest
import ma.inar.app.data.remote.dto.CodeRequest
import ma.inar.app.data.remote.dto.SignInAnswer

/**
 * Drives the shared "enter your sign-in code" step of the two-factor sign-in, and the recovery
 * flows reachable from it (backup code, SMS fallback). All of it runs against the **partial**
 * token ([AuthSession.partialToken]) via `Authorization: Bearer`. A successful completion
 * surfaces [AuthResult.Authenticated].
 */
@HiltViewModel
class TwoFactorViewModel @Inject constructor(
    private val citizenAuthApi: CitizenAuthApi,
    private val session: AuthSession,
    private val signIn: SignInCompleter,
) : ViewModel() {

    private val _uiState = MutableStateFlow(TwoFactorUiState())
    val uiState: StateFlow<TwoFactorUiState> = _uiState.asStateFlow()

    /**
     * The value stays Authenticated until clearAuthResult resets it to None, so a collector that
     * starts again would see Authenticated again.
     */
    private val _authResult = MutableStateFlow<AuthResult>(AuthResult.None)
    val authResult: StateFlow<AuthResult> = _authResult.asStateFlow()

    /**
     * A new send cancels the previous tick loop, so two loops never write resendCountdown at once.
     */
    private var countdownJob: Job? = null
    /**
     * This is never reset, so later start calls are ignored and one instance serves one factor;
     * repeated calls cannot resend a code.
     */
    private var started = false

    /**
     * Seeds the factor. For SMS/email it sends the first code right away.
     */
    fun start(method: String) {
        if (started) return
        started = true
        // Any other string falls back to TOTP, which sends nothing; for example, start("push")
        // yields a TOTP screen.
        val factor = if (method == AuthSession.METHOD_SMS || method == AuthSession.METHOD_EMAIL) method else AuthSession.METHOD_TOTP
        if (session.partialToken == null) {
            // No partial token left; there is nothing to answer with.
            _uiState.value = TwoFactorUiState(method = factor, sessionOver = true, error = AuthError.SECOND_FACTOR_EXPIRED)
            return
        }
        _uiState.value = TwoFactorUiState(method = factor)
        // Only SMS and email need a code delivered; TOTP codes are produced on the user's side.
        if (factor != AuthSession.METHOD_TOTP) sendCode()
    }

    /** Sends (or resends) the email/SMS code; ignored for TOTP, while sending, or during the resend cooldown. */
    fun sendCode() {
        val snapshot = _uiState.value
        // A positive resendCountdown blocks resends, and it only returns to zero at the end of the
        // countdown loop.
        if (snapshot.method == AuthSession.METHOD_TOTP || snapshot.isSending || snapshot.resendCountdown > 0) return
        val bearer = partialBearer() ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSending = true, error = null)
            try {
                if (snapshot.method == AuthSession.METHOD_SMS) citizenAuthApi.smsCodeSend(bearer)
                else citizenAuthApi.emailCodeSend(bearer)
                // Only a successful send starts the cooldown, so a failed send can be retried at
                // once. codeSent stays true through later failures.
                _uiState.value = _uiState.value.copy(isSending = false, codeSent = true)
                startResendCountdown()
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                // With sending = true, a failed send never counts as a wrong code, and
                // TOO_MANY_ATTEMPTS does not end the session.
                fail(cause, sending = true)
            }
        }
    }

    /** Verifies the method's 6-digit code; on success the session completes. */
    fun verify(code: String) {
        val snapshot = _uiState.value
        // Input of any other length is ignored without an error; for example, "12345" does
        // nothing. Digits are not checked here.
        if (snapshot.isLoading || snapshot.sessionOver || code.length != CODE_LENGTH) return
        val bearer = partialBearer() ?: return
        val body = CodeRequest(code)
        submit {
            when (snapshot.method) {
                AuthSession.METHOD_SMS -> citizenAuthApi.smsCodeVerify(bearer, body)
                AuthSession.METHOD_EMAIL -> citizenAuthApi.emailCodeVerify(bearer, body)
                else -> citizenAuthApi.verifyTOTP(bearer, body)
            }
        }
    }

    /** Recovery: sign in with a single-use backup code. */
    fun verifyBackupCode(formattedCode: String) {
        // Unlike verify, this has no length check, and the formatted code goes to the server as
        // given.
        if (_uiState.value.isLoading || _uiState.value.sessionOver) return
        val bearer = partialBearer() ?: return
        // recovery = true sends errors to recoveryError and leaves the main error untouched. On
        // success, the notice is posted to the session before Authenticated is set.
        submit(recovery = true, onSuccessNotice = AuthNotice.BACKUP_CODE_USED) {
            citizenAuthApi.recoverWithBackupCode(bearer, BackupCodeRecoverRequest(formattedCode))
        }
    }

    /** Recovery: asks the server to send an SMS recovery code. */
    fun sendSmsRecovery() {
        // The resend cooldown does not apply here, so a recovery SMS can be requested while the
        // main code countdown is running.
        if (_uiState.value.isSending || _uiState.value.sessionOver) return
        val bearer = partialBearer() ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSending = true, recoveryError = null)
            try {
                citizenAuthApi.smsRecover(bearer)
                _uiState.value = _uiState.value.copy(isSending = false, recoverySmsSent = true)
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                fail(cause, sending = true, recovery = true)
            }
        }
    }

    /** Recovery: verifies the SMS recovery code and completes the session. */
    fun verifySmsRecovery(code: String) {
        if (_uiState.value.isLoading || _uiState.value.sessionOver || code.length != CODE_LENGTH) return
        val bearer = partialBearer() ?: return
        submit(recovery = true, onSuccessNotice = AuthNotice.RECOVERY_REENROLL) {
            citizenAuthApi.smsRecoverVerify(bearer, CodeRequest(code))
        }
    }

    fun clearErrors() {
        _uiState.value = _uiState.value.copy(error = null, recoveryError = null)
    }

    fun clearAuthResult() {
        _authResult.value = AuthResult.None
    }

    /** Leaves the flow and drops the pending second-factor state. */
    fun abandon() {
        // Only session state is cleared; uiState and authResult keep their values.
        session.clearSecondFactor()
    }

    // --- internals ---

    /** The partial bearer ready for `Authorization: Bearer`, or `null` (flagged) if it is gone. */
    private fun partialBearer(): String? {
        // The token is read fresh on each call because fail may have cleared it. After that, every
        // action stops here and marks the session over.
        val partial = session.partialToken
        if (partial == null) {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isSending = false,
                sessionOver = true,
                error = AuthError.SECOND_FACTOR_EXPIRED,
            )
            return null
        }
        return CitizenAuthApi.bearer(partial)
    }

    private fun submit(
        recovery: Boolean = false,
        onSuccessNotice: AuthNotice? = null,
        call: suspend () -> ApiResponse<SignInAnswer>,
    ) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null, recoveryError = null)
            try {
                // A response with null data becomes Unexpected instead of throwing, and ends in an
                // UNEXPECTED error in the matching slot.
                val payload = call().data
                val outcome = payload?.let { signIn.complete(it) } ?: SignInOutcome.Unexpected
                _uiState.value = _uiState.value.copy(isLoading = false)
                // Any other outcome, including Unexpected, shows UNEXPECTED and leaves the failure
                // counters unchanged.
                if (outcome == SignInOutcome.Authenticated || outcome == SignInOutcome.NewSocialUser) {
                    if (onSuccessNotice != null) session.notify(onSuccessNotice)
                    _authResult.value = AuthResult.Authenticated
                } else {
                    setError(AuthError.UNEXPECTED, recovery)
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                fail(cause, sending = false, recovery = recovery)
            }
        }
    }

    private fun fail(cause: Exception, sending: Boolean, recovery: Boolean = false) {
        // The overrides take priority for their server codes; for example, UNAUTHORIZED maps to
        // SECOND_FACTOR_EXPIRED, and other codes use the generic mapping.
        val error = AuthError.from(ApiFailure.from(cause), SECOND_FACTOR_CODES)
        val current = _uiState.value
        // For example, TOO_MANY_ATTEMPTS from verify ends the session, but the same error from
        // sendCode only shows the message.
        val expired = error == AuthError.SECOND_FACTOR_EXPIRED ||
            (error == AuthError.TOO_MANY_ATTEMPTS && !sending)
        // Expiry, or too many attempts while entering a code, ends the second factor: drop the partial.
        if (expired) session.clearSecondFactor()
        // Only verification failures count as wrong codes, never failures while sending.
        val isWrongCode = !sending && (error == AuthError.INVALID_CODE || error == AuthError.INVALID_BACKUP_CODE)
        // A recovery error that does not end the session goes to recoveryError and keeps the
        // current main error. An ending error lands in error and clears recoveryError. For
        // example, a wrong backup code sets recoveryError to INVALID_BACKUP_CODE and raises
        // failedAttempts and wrongCodeSignal by 1 each. wrongCodeSignal changes even when the same
        // error repeats, so every wrong code gives a new state value.
        _uiState.value = current.copy(
            isLoading = false,
            isSending = false,
            error = if (recovery && !expired) current.error else error,
            recoveryError = if (recovery && !expired) error else null,
            failedAttempts = if (isWrongCode) current.failedAttempts + 1 else current.failedAttempts,
            sessionOver = current.sessionOver || expired,
            wrongCodeSignal = if (isWrongCode) current.wrongCodeSignal + 1 else current.wrongCodeSignal,
        )
    }

    private fun setError(error: AuthError, recovery: Boolean) {
        // isLoading is not touched here, because submit has already reset it.
        _uiState.value = if (recovery) _uiState.value.copy(recoveryError = error) else _uiState.value.copy(error = error)
    }

    private fun startResendCountdown() {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // Emits 60, 59 and so on down to 0, which is 61 writes over about 60 seconds. There is
            // no delay after 0, so sendCode is enabled again as soon as zero is written.
            for (remaining in RESEND_COOLDOWN_SECONDS downTo 0) {
                _uiState.value = _uiState.value.copy(resendCountdown = remaining)
                if (remaining > 0) delay(1000)
            }
        }
    }

    companion object {
        /**
         * Shared by verify and verifySmsRecovery as the exact length they accept.
         */
        const val CODE_LENGTH = 6
        const val RECOVERY_HINT_AFTER = 3
        const val RESEND_COOLDOWN_SECONDS = 60
        // Server error codes with a second-factor specific meaning; others use the generic mapping.
        private val SECOND_FACTOR_CODES = mapOf(
            "UNAUTHORIZED" to AuthError.SECOND_FACTOR_EXPIRED,
            "SMS_SEND_LIMIT_EXCEEDED" to AuthError.SECOND_FACTOR_SEND_LIMIT,
        )
    }
}
