package ma.inar.app.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ma.inar.app.auth.AuthError
import ma.inar.app.auth.AuthMethodsRepository
import ma.inar.app.auth.AuthNotice
import ma.inar.app.auth.AuthSession
import ma.inar.app.auth.BiometricAuthManager
import ma.inar.app.auth.Pkce
import ma.inar.app.auth.SessionState
import ma.inar.app.auth.SignInCompleter
import ma.inar.app.auth.SignInOutcome
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.remote.ApiFailure
import ma.inar.app.data.remote.api.CitizenAuthApi
import ma.inar.app.data.remote.dto.EmailLoginRequest
import ma.inar.app.data.remote.dto.ForgotPasswordRequest
import ma.inar.app.data.remote.dto.OAuthExchangeRequest
import ma.inar.app.data.remote.dto.LogoutRequest
import ma.inar.app.data.remote.dto.OTPRequest
import ma.inar.app.data.remote.dto.OTPRequestData
import ma.inar.app.data.remote.dto.PhoneAttachRequest
import ma.inar.app.data.remote.dto.PhoneAttachResponse
import ma.inar.app.data.remote.dto.PhoneAttachVerifyRequest
import ma.inar.app.data.remote.dto.ProofRequest
import ma.inar.app.data.remote.dto.RefreshRequest
import ma.inar.app.data.remote.dto.RegisterRequest
import ma.inar.app.data.remote.dto.ResendVerificationRequest
import ma.inar.app.data.remote.dto.ResetPasswordRequest
import ma.inar.app.data.remote.dto.VerifyEmailRequest
import ma.inar.app.data.remote.dto.VerifyRequest

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val citizenAuthApi: CitizenAuthApi,
    private val authPrefs: CitizenAuthPreferences,
    private val devicePrefs: DevicePreferences,
    private val session: AuthSession,
    private val signIn: SignInCompleter,
    private val authMethodsRepository: AuthMethodsRepository,
    private val biometricAuthManager: BiometricAuthManager,
    @Named("api_base_url") private val baseUrl: String,
) : ViewModel() {
    /**
     * Seeded synchronously so the first frame matches the session before the collector runs.
     */
    private val _uiState = MutableStateFlow(session.state.value.toUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    // Email-first outcomes the view navigates on (one-shot).
    private val _authResult = MutableStateFlow<AuthResult>(AuthResult.None)
    val authResult: StateFlow<AuthResult> = _authResult.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Form-level (banner) error — network / rate-limit / anything not tied to one field.
    private val _formError = MutableStateFlow<AuthError?>(null)
    val formError: StateFlow<AuthError?> = _formError.asStateFlow()

    // Field-attributed errors (register): EMAIL_EXISTS under email, policy under password.
    private val _fieldErrors = MutableStateFlow<Map<String, AuthError>>(emptyMap())
    val fieldErrors: StateFlow<Map<String, AuthError>> = _fieldErrors.asStateFlow()

    // Epoch ms the account is locked until; 0 = not locked. Drives the login lock surface.
    private val _lockedUntilMs = MutableStateFlow(0L)
    val lockedUntilMs: StateFlow<Long> = _lockedUntilMs.asStateFlow()

    // Set when login was blocked by an unverified email — the view offers resend + check-inbox.
    private val _unverifiedEmail = MutableStateFlow<String?>(null)
    val unverifiedEmail: StateFlow<String?> = _unverifiedEmail.asStateFlow()

    private val _resendState = MutableStateFlow<SendState>(SendState.Idle)
    val resendState: StateFlow<SendState> = _resendState.asStateFlow()

    // Fires once when an OTP is successfully requested, so navigation moves to the code
    // step exactly once — not on every recomposition. null = nothing pending.
    private val _otpRequested = MutableStateFlow<String?>(null)
    val otpRequested: StateFlow<String?> = _otpRequested.asStateFlow()

    // Auth availability — which methods the backend allows; drives button/field visibility.
    private val _authMethods = MutableStateFlow<AuthMethodsState>(
        authMethodsRepository.cachedOrNull()?.let { AuthMethodsState.Loaded(it) }
            ?: AuthMethodsState.Loading,
    )
    val authMethods: StateFlow<AuthMethodsState> = _authMethods.asStateFlow()

    // Server-fed password floor. Read live by the register/reset UI.
    val passwordMinLength: StateFlow<Int> = authMethodsRepository.passwordMinLength

    private val _verifyEmailState = MutableStateFlow<VerifyEmailState>(VerifyEmailState.Verifying)
    val verifyEmailState: StateFlow<VerifyEmailState> = _verifyEmailState.asStateFlow()

    private val _forgotState = MutableStateFlow<SendState>(SendState.Idle)
    val forgotState: StateFlow<SendState> = _forgotState.asStateFlow()

    private val _resetState = MutableStateFlow<ResetPasswordState>(ResetPasswordState.Idle)
    val resetState: StateFlow<ResetPasswordState> = _resetState.asStateFlow()

    private val _phoneAttach = MutableStateFlow(PhoneAttachUiState())
    val phoneAttach: StateFlow<PhoneAttachUiState> = _phoneAttach.asStateFlow()

    // Session notices pushed by [AuthSession] (e.g. "session expired"); surfaced once.
    val signedOutNotice: StateFlow<Boolean> = session.signedOutNotice

    // Provider awaiting an account link.
    val pendingLinkProvider: StateFlow<String?> = session.pendingLinkProvider

    // Offer biometric enrollment after a fresh full sign-in.
    val showBiometricEnrollment: StateFlow<Boolean> = session.biometricOffer

    // Slow-OAuth help ladder: a warning after 5 s, loading cleared after a further 5 s.
    private val _oauthWarning = MutableStateFlow(false)
    val oauthWarning: StateFlow<Boolean> = _oauthWarning.asStateFlow()
    private val _oauthLoadingProvider = MutableStateFlow<String?>(null)
    val oauthLoadingProvider: StateFlow<String?> = _oauthLoadingProvider.asStateFlow()
    // Set when the backend code exchange failed in a way the same code can still fix (offline /
    // 429 / 5xx): keeps the PKCE verifier so the view offers a retry instead of forcing a
    // fresh OAuth round-trip the user didn't ask for.
    private val _oauthCanRetry = MutableStateFlow(false)
    val oauthCanRetry: StateFlow<Boolean> = _oauthCanRetry.asStateFlow()

    private var oauthTimerJob: Job? = null
    private var exchangedOAuthCode: String? = null

    private var otpPhone: String? = null
    /**
     * Used when the response omits expiresIn or the step is entered before any request.
     */
    private var otpExpiresIn: Int = OTPRequestData.DEFAULT_OTP_EXPIRY_SECONDS
    private var otpCountdown: Int = 0
    private var countdownJob: Job? = null
    private var verifiedEmailToken: String? = null
    private var attachCountdownJob: Job? = null
    // The phone an identity-proof form is attaching while that form is in flight.
    private var pendingAttachPhone: String? = null

    init {
        // Mirrors each session state into the UI state. SignedIn always overwrites the current
        // state, even mid-flow; SignedOut only clears Authenticated.
        viewModelScope.launch {
            session.state.collect { s ->
                when (s) {
                    is SessionState.SignedIn -> _uiState.value = AuthUiState.Authenticated(s.user)
                    // Only an authenticated screen is reset; any other state is left as it is.
                    SessionState.SignedOut ->
                        if (_uiState.value is AuthUiState.Authenticated) _uiState.value = AuthUiState.Idle
                }
            }
        }
    }

    /** Fetch the auth-availability contract; caches so list-rendering re-reads it without a call. */
    fun loadAuthMethods() {
        // A cache hit returns without a network call.
        authMethodsRepository.cachedOrNull()?.let { _authMethods.value = AuthMethodsState.Loaded(it); return }
        viewModelScope.launch { _authMethods.value = AuthMethodsState.Loaded(authMethodsRepository.methods()) }
    }

    /** On METHOD_DISABLED, drop the cache and re-fetch so the disabled control goes away. */
    private fun reloadMethodsIfDisabled(error: AuthError) {
        if (error != AuthError.METHOD_DISABLED) return
        // Invalidated first, or loadAuthMethods would return the stale cached list.
        authMethodsRepository.invalidate()
        loadAuthMethods()
    }

    // ======= Email register / login =======

    /** Create an account; success leads to the verify-email step. */
    fun register(email: String, password: String) {
        // Ignored while any email request is loading.
        if (_isLoading.value) return
        val trimmed = email.trim()
        clearErrors()
        _isLoading.value = true
        viewModelScope.launch {
            try {
                citizenAuthApi.register(RegisterRequest(email = trimmed, password = password))
                _authResult.value = AuthResult.VerifyEmailPending(trimmed)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val failure = ApiFailure.from(e)
                // A loosened floor arrives in the body — refresh the cached value so the
                // very next register/reset UI enforces it.
                authMethodsRepository.notePasswordMinLength(failure.namedMinLength)
                val error = AuthError.from(failure)
                when (error) {
                    // Each branch replaces the whole map, so at most one field error shows at a
                    // time and no banner is set.
                    AuthError.EMAIL_EXISTS -> _fieldErrors.value = mapOf(FIELD_EMAIL to error)
                    AuthError.PASSWORD_BREACHED -> _fieldErrors.value = mapOf(FIELD_PASSWORD to error)
                    AuthError.PASSWORD_POLICY -> _fieldErrors.value =
                        if (failure.refusedField == FIELD_EMAIL) {
                            // A refusal on the email field means the email itself is invalid.
                            mapOf(FIELD_EMAIL to AuthError.INVALID_EMAIL)
                        } else {
                            mapOf(FIELD_PASSWORD to error)
                        }
                    else -> {
                        _formError.value = error
                        reloadMethodsIfDisabled(error)
                    }
                }
            } finally {
                _isLoading.value = false
            }
        }
    }

    /** Re-send a verification email. */
    fun resendVerification(email: String) {
        // Repeat taps while sending are ignored.
        if (_resendState.value == SendState.Sending) return
        viewModelScope.launch {
            _resendState.value = SendState.Sending
            try {
                citizenAuthApi.resendVerification(ResendVerificationRequest(email.trim()))
                _resendState.value = SendState.Sent
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any failure ends the spinner with an error.
                _resendState.value = SendState.Failed(AuthError.from(ApiFailure.from(e)))
            }
        }
    }

    fun clearResendState() { _resendState.value = SendState.Idle }

    /** Log in with email + password. Requires a verified email (else [EMAIL_UNVERIFIED]). */
    fun loginEmail(email: String, password: String) {
        // While locked the request is never sent; isLocked is false whenever the deadline is 0 or
        // past.
        if (isLocked() || _isLoading.value) return
        val trimmed = email.trim()
        clearErrors()
        // Clears the resend surface from a previous unverified attempt before a new login.
        _unverifiedEmail.value = null
        _resendState.value = SendState.Idle
        _isLoading.value = true
        viewModelScope.launch {
            try {
                val answer = citizenAuthApi.loginEmail(EmailLoginRequest(trimmed, password)).data
                publish(answer?.let { signIn.complete(it) } ?: SignInOutcome.Unexpected)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val failure = ApiFailure.from(e)
                val error = AuthError.from(failure)
                when (error) {
                    // With no server deadline, lockUntil defaults to now + 900000 ms (15 min).
                    AuthError.ACCOUNT_LOCKED -> lockUntil((failure as? ApiFailure.Http)?.lockoutUntilMs)
                    AuthError.EMAIL_UNVERIFIED -> _unverifiedEmail.value = trimmed
                    else -> Unit
                }
                // Set for every failure, including lock and unverified, alongside their dedicated
                // surfaces.
                _formError.value = error
                // METHOD_DISABLED on login = the server has switched this method off since we
                // cached it; the next render hides the form.
                reloadMethodsIfDisabled(error)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /** True while [nowMs] is before the account lock deadline. */
    fun isLocked(nowMs: Long = System.currentTimeMillis()): Boolean = _lockedUntilMs.value > nowMs

    /** Start a lockout from a [lockoutUntilMs] deadline, defaulting to 15 min if the server omitted it. */
    private fun lockUntil(lockoutUntilMs: Long?) {
        // The server value is taken as an absolute epoch-ms deadline, not a duration.
        _lockedUntilMs.value = lockoutUntilMs ?: (System.currentTimeMillis() + ApiFailure.DEFAULT_LOCKOUT_MS)
    }

    // ======= Phone OTP login — SMS path =======

    /** Request an OTP. Normalizes + Moroccan-only validates before the call. */
    fun requestOTP(phone: String) {
        val normalized = normalizePhone(phone)
        if (!isValidMoroccanPhone(normalized)) {
            _uiState.value = AuthUiState.Error(AuthError.INVALID_PHONE)
            return
        }
        // The phone check runs first, so an invalid number is reported even during a request.
        if (_uiState.value is AuthUiState.RequestingOTP) return // double-tap guard
        _formError.value = null
        _uiState.value = AuthUiState.RequestingOTP
        viewModelScope.launch {
            try {
                val response = citizenAuthApi.requestOTP(OTPRequest(phone = normalized)).data
                // The server could not send the SMS → show the error, never "sent".
                if (response != null && response.isUnavailable) {
                    _uiState.value = AuthUiState.Error(AuthError.SMS_UNAVAILABLE)
                    return@launch
                }
                // otpPhone only changes after a successful send; an unavailable SMS keeps the
                // previous target.
                otpPhone = normalized
                otpExpiresIn = response?.expiresIn ?: OTPRequestData.DEFAULT_OTP_EXPIRY_SECONDS
                _uiState.value = AuthUiState.OTPSent(
                    phone = normalized,
                    expiresIn = otpExpiresIn,
                    countdown = OTP_COUNTDOWN_SECONDS,
                )
                // Set after OTPSent, so navigation lands on a code step that already holds the
                // phone.
                _otpRequested.value = normalized
                startCountdown()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val error = AuthError.from(ApiFailure.from(e))
                _uiState.value = AuthUiState.Error(error)
                reloadMethodsIfDisabled(error)
            }
        }
    }

    /** Navigation consumed the one-shot OTP-requested signal. */
    fun consumeOtpRequested() { _otpRequested.value = null }

    /**
     * The OTP screen is (re-)entered after navigation: make sure the flow targets [phone] and
     * restart the code countdown only when it isn't already running for that phone. Idempotent
     * across recomposition.
     */
    fun enterOtpStep(phone: String) {
        val inCodeStep = _uiState.value is AuthUiState.OTPSent || _uiState.value is AuthUiState.Verifying
        // Already showing the code step for this phone: keep its running countdown.
        if (otpPhone == phone && inCodeStep) return
        otpPhone = phone
        _uiState.value = AuthUiState.OTPSent(
            phone = phone,
            expiresIn = otpExpiresIn,
            countdown = OTP_COUNTDOWN_SECONDS,
        )
        startCountdown()
    }

    /** Verify the 6-digit OTP code. */
    fun verifyOTP(code: String) {
        // Ignored until an OTP has been requested or the step entered.
        val phone = otpPhone ?: return
        if (code.length != OTP_LENGTH) return
        if (_uiState.value is AuthUiState.Verifying) return // guard double tap
        _formError.value = null
        _uiState.value = AuthUiState.Verifying
        viewModelScope.launch {
            try {
                verifyOtpRequest(phone, code)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val error = AuthError.from(ApiFailure.from(e))
                _uiState.value = AuthUiState.Error(error)
                reloadMethodsIfDisabled(error)
            }
        }
    }

    /**
     * One OTP verification attempt, and the complete-or-restore resolution that follows it.
     *
     * Both failure arms restore `OTPSent` so the code can be retried; a thrown failure is also
     * exported as a form error.
     */
    private suspend fun verifyOtpRequest(phone: String, code: String) {
        try {
            val response = citizenAuthApi.verifyOTP(
                VerifyRequest(
                    phone = phone,
                    code = code,
                    deviceId = devicePrefs.deviceId,
                ),
            )
            // A response without data, or a sign-in that yields no outcome,
            // resolves to `Unexpected`.
            val payload = response.data
            val outcome = payload?.let { signIn.complete(it, phone) }
                ?: SignInOutcome.Unexpected
            // Only these two outcomes keep the state set by sign-in. Every other outcome restores
            // OTPSent before it is published.
            if (outcome !is SignInOutcome.Authenticated &&
                outcome !is SignInOutcome.NewSocialUser
            ) {
                // Expiry and countdown come from the view model's current values, not from this
                // response.
                _uiState.value = AuthUiState.OTPSent(
                    phone = phone,
                    expiresIn = otpExpiresIn,
                    countdown = otpCountdown,
                )
            }
            // Every outcome is published, including Unexpected, after any OTPSent restore.
            publish(outcome)
        } catch (e: CancellationException) {
            // A cancelled wait is normal, not a failure — re-throw so the
            // launched verification ends cleanly.
            throw e
        } catch (e: Exception) {
            _uiState.value = AuthUiState.OTPSent(
                phone = phone,
                expiresIn = otpExpiresIn,
                countdown = otpCountdown,
            )
            // The thrown exception is mapped to an AuthError through ApiFailure before it reaches
            // the form.
            val error = AuthError.from(ApiFailure.from(e))
            _formError.value = error
            reloadMethodsIfDisabled(error)
        }
    }

    fun resendOTP() {
        val phone = otpPhone ?: return
        // otpCountdown reaches 0 only after the 60 s countdown finishes.
        if (otpCountdown > 0) return
        requestOTP(phone)
    }

    // ======= Social (OAuth + PKCE) =======

    /** Start an OAuth login; returns the backend flow URL the view opens in a Custom Tab. */
    fun startOAuth(provider: String): String {
        _formError.value = null
        val attempt = session.beginOAuth(provider)
        notifyOAuthOpened(provider)
        return oauthUrl(baseUrl, provider, Pkce.challengeFor(attempt.verifier))
    }

    /**
     * Start the "connection slow" timer for an opened provider screen: a warning at 5 s, then
     * the warning and the loading are cleared after another 5 s.
     */
    private fun notifyOAuthOpened(provider: String) {
        _oauthWarning.value = false
        _oauthLoadingProvider.value = provider
        // Reopening a provider restarts the ladder, so a timer from an earlier tab can't clear the
        // new loading state.
        oauthTimerJob?.cancel()
        oauthTimerJob = viewModelScope.launch {
            delay(OAUTH_WARNING_MS)
            if (isActive) _oauthWarning.value = true
            delay(OAUTH_WARNING_MS)
            if (isActive) {
                _oauthWarning.value = false
                _oauthLoadingProvider.value = null
            }
        }
    }

    /** The user gave up / cancelled the slow flow: clear loading + warning, restore the options. */
    fun cancelOAuth() {
        oauthTimerJob?.cancel()
        oauthTimerJob = null
        _oauthWarning.value = false
        _oauthLoadingProvider.value = null
        // Leaves the pending OAuth attempt in the session.
    }

    /**
     * The Custom Tab could not open (no browser app installed). Tear down the attempt but keep
     * the reason, so the auth options come back and the screen can say why nothing opened.
     */
    fun oauthBrowserMissing() {
        // Cancel first clears loading, then the attempt is dropped; the error is set last so it
        // stays visible.
        cancelOAuth()
        session.clearOAuth()
        _formError.value = AuthError.NO_BROWSER
    }

    /**
     * Reconcile the social-login state on a return to the foreground while a provider screen was
     * loading: unlock the UI, and drop the attempt unless its callback has already arrived.
     */
    fun onReturnedFromBrowser() {
        // Nothing is loading, so there is no provider screen to reconcile; completeOAuth and
        // failOAuth leave this null.
        if (_oauthLoadingProvider.value == null) return
        // Read before cancelOAuth. If the callback already arrived, completeOAuth still needs the
        // attempt, so it is only cleared when nothing came back.
        val linkArrived = session.consumeOAuthCallbackReceived()
        cancelOAuth()
        if (!linkArrived) session.clearOAuth()
    }

    /** An OAuth result arrived via deep link. Prefer the one-time [code] the backend provides. */
    fun handleOAuthReturn(code: String?, error: String?) {
        // A blank code is treated as a failure, not passed to completeOAuth.
        if (!code.isNullOrBlank()) completeOAuth(code) else failOAuth(error)
    }

    /** The provider's callback carried a one-time code: exchange it server-side. */
    fun completeOAuth(code: String) {
        // A second delivery of the same code must never start a second exchange.
        if (exchangedOAuthCode == code) return
        // The code is recorded before the blank/attempt checks, so a rejected code is also ignored
        // on redelivery. Only the transient-failure branch clears it again.
        exchangedOAuthCode = code
        session.consumeOAuthCallbackReceived()
        // Clearing the loading provider here also makes a later onReturnedFromBrowser a no-op, so
        // the pending attempt (and its verifier) survives for the exchange below.
        cancelOAuth() // the provider screen reported back — stop the slow-flow timer
        clearErrors()
        _oauthCanRetry.value = false
        val attempt = session.oauthAttempt()
        if (code.isBlank() || attempt == null) {
            _formError.value = AuthError.OAUTH_FAILED
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val answer = citizenAuthApi.exchangeOAuthCode(
                    OAuthExchangeRequest(code = code, codeVerifier = attempt.verifier),
                ).data
                // The exchange spent the code — the verifier has no further use either way.
                session.clearOAuth()
                val outcome = answer?.let { signIn.complete(it, social = true) }
                    ?: SignInOutcome.Unexpected
                publish(outcome)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val failure = ApiFailure.from(e)
                val status = failure.httpStatus
                // A null status counts as 0, so only Network, 429 and 500+ are retryable; any
                // other 4xx clears the attempt.
                val transient = failure is ApiFailure.Network || status == 429 || (status ?: 0) >= 500
                if (transient) {
                    // The code has not been spent — keep the verifier and offer the retry
                    // instead of demanding a fresh provider round-trip.
                    exchangedOAuthCode = null
                    _oauthCanRetry.value = true
                } else {
                    session.clearOAuth()
                }
                // UNAUTHORIZED on exchange = invalid/expired callback, not wrong credentials:
                // the exchange carries no password.
                val error = AuthError.from(failure, mapOf("UNAUTHORIZED" to AuthError.OAUTH_FAILED))
                _formError.value = error
            } finally {
                _isLoading.value = false
            }
        }
    }

    /** The provider reported an error / was cancelled. */
    fun failOAuth(errorCode: String?) {
        // Consumed so a later foreground return doesn't treat this callback as pending.
        session.consumeOAuthCallbackReceived()
        cancelOAuth()
        session.clearOAuth()
        _formError.value = AuthError.fromOAuthErrorCode(errorCode)
    }

    /** Dismiss the pending account-link offer. */
    fun dismissPendingLink() {
        session.clearPendingLink()
    }

    // ======= Email verification =======

    /**
     * Verify the email-link token. Called with just [token] on open; if the backend insists on a
     * password it returns [VerifyEmailState.NeedsPassword], then the user re-submits with
     * [password] against the same [token].
     */
    fun verifyEmail(token: String, password: String? = null) {
        if (password == null) {
            // Repeat calls for the same link (e.g. recomposition) start no second request.
            // unreachable() clears this so a failed first pass can be retried.
            if (verifiedEmailToken == token) return // same link already verified
            verifiedEmailToken = token
            _verifyEmailState.value = VerifyEmailState.Verifying
        } else {
            // A password submit is only valid from the password dialog. It is dropped while
            // submitting or while lockedUntilMs is still in the future.
            val current = _verifyEmailState.value as? VerifyEmailState.NeedsPassword ?: return
            if (current.submitting || current.lockedUntilMs > System.currentTimeMillis()) return
            _verifyEmailState.value = current.copy(submitting = true, error = null)
        }
        viewModelScope.launch {
            try {
                val answer = citizenAuthApi.verifyEmail(
                    VerifyEmailRequest(token = token, password = password ?: ""),
                ).data
                val outcome = answer?.let { signIn.complete(it) } ?: SignInOutcome.Unexpected
                if (outcome is SignInOutcome.Authenticated) {
                    // A verification landed this session → the screen shows a one-shot
                    // "verified" confirmation.
                    session.notify(AuthNotice.EMAIL_VERIFIED)
                }
                // Unexpected lands the screen back in a retryable state as well as the form error
                // set by publish.
                if (outcome is SignInOutcome.Unexpected) {
                    _verifyEmailState.value = unreachable(password, AuthError.UNEXPECTED)
                }
                publish(outcome)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val failure = ApiFailure.from(e)
                val status = failure.httpStatus
                // Distinguish outcomes by the backend's machine code so the right copy shows for
                // each: a password problem is NOT the same as an expired/used link. Generic
                // fallbacks then split on "did we reach the server at all".
                val next = when (failure.codeOrEmpty) {
                    "INVALID_CREDENTIALS" ->
                        VerifyEmailState.NeedsPassword(error = AuthError.VERIFICATION_PASSWORD_WRONG)
                    "PASSWORD_REQUIRED" -> VerifyEmailState.NeedsPassword()
                    "ACCOUNT_LOCKED" -> VerifyEmailState.NeedsPassword(
                        lockedUntilMs = failure.lockedUntilMs(),
                        error = AuthError.ACCOUNT_LOCKED,
                    )
                    "VERIFICATION_USED" -> VerifyEmailState.AlreadyVerified
                    "VERIFICATION_EXPIRED" -> VerifyEmailState.Expired
                    else -> when {
                        failure is ApiFailure.Network -> unreachable(password, AuthError.NETWORK)
                        status == 429 -> unreachable(password, AuthError.RATE_LIMITED)
                        status != null && status >= 500 -> unreachable(password, AuthError.UNEXPECTED)
                        // A code-less 404/410 means the link is no longer usable.
                        status == 404 -> VerifyEmailState.Expired
                        status == 410 -> VerifyEmailState.AlreadyVerified
                        else -> VerifyEmailState.Invalid
                    }
                }
                _verifyEmailState.value = next
            }
        }
    }

    /** A failure that never reached a verdict: retryable on the first pass, back to the password dialog otherwise. */
    private fun unreachable(password: String?, error: AuthError): VerifyEmailState =
        when {
            password == null -> {
                // Forget the token so the same link can be retried.
                verifiedEmailToken = null
                VerifyEmailState.Unreachable(error)
            }
            else -> VerifyEmailState.NeedsPassword(error = error)
        }

    // ======= Password reset =======

    /** Request a reset link. */
    fun requestPasswordReset(email: String) {
        // Repeat taps while sending are ignored.
        if (_forgotState.value == SendState.Sending) return
        viewModelScope.launch {
            _forgotState.value = SendState.Sending
            try {
                citizenAuthApi.forgotPassword(ForgotPasswordRequest(email.trim()))
                _forgotState.value = SendState.Sent
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _forgotState.value = SendState.Failed(AuthError.from(ApiFailure.from(e)))
            }
        }
    }

    /** Submit the new password with the reset [token]. Success → done, 404/410 → expired. */
    fun resetPassword(token: String, newPassword: String) {
        // Repeat submits while in flight are ignored.
        if (_resetState.value == ResetPasswordState.Submitting) return
        _fieldErrors.value = emptyMap()
        viewModelScope.launch {
            _resetState.value = ResetPasswordState.Submitting
            try {
                citizenAuthApi.resetPassword(ResetPasswordRequest(token = token, newPassword = newPassword))
                // Any live session is stale after a reset: drop it and announce, then confirm.
                if (session.isSignedIn()) session.signOut()
                session.notify(AuthNotice.PASSWORD_RESET)
                _resetState.value = ResetPasswordState.Done
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val failure = ApiFailure.from(e)
                val error = AuthError.from(failure)
                // The loosened floor is named in the failure body — fold it into the cache
                // so this very screen re-reads it and stops rejecting the new minimum.
                authMethodsRepository.notePasswordMinLength(failure.namedMinLength)
                // Link-expiry checks come before the password checks, so a dead token never shows
                // a password field error.
                val next = when {
                    failure.codeOrEmpty == "RESET_TOKEN_INVALID" -> ResetPasswordState.LinkExpired
                    failure.httpStatus == 410 -> ResetPasswordState.LinkExpired
                    failure.httpStatus == 404 -> ResetPasswordState.LinkExpired
                    error == AuthError.PASSWORD_BREACHED || error == AuthError.PASSWORD_POLICY -> {
                        _fieldErrors.value = mapOf(FIELD_PASSWORD to error)
                        // Back to Idle so the form stays editable with the error under the
                        // password field.
                        ResetPasswordState.Idle
                    }
                    else -> ResetPasswordState.Failed(error)
                }
                _resetState.value = next
            }
        }
    }

    // ======= Phone attach — stays logged in, refreshes the profile =======

    fun attachPhone(phone: String) {
        val normalized = normalizePhone(phone)
        if (!isValidMoroccanPhone(normalized)) {
            _phoneAttach.value = _phoneAttach.value.copy(error = AuthError.INVALID_PHONE)
            return
        }
        // A pending proof sheet blocks a fresh attach; the sheet's own submit path is used
        // instead.
        if (_phoneAttach.value.isLoading || _phoneAttach.value.proof != null) return // double-tap guard
        requestAttach(normalized, IdentityProof.NONE)
    }

    /** The user answered the proof sheet: retry the pending attach with [proof]. */
    fun submitAttachProof(proof: IdentityProof) {
        val phone = pendingAttachPhone ?: return
        if (!ProofFlow.maySubmit(_phoneAttach.value.proof, proof)) return
        requestAttach(phone, proof)
    }

    /** User cancelled the sheet. Honoured only when it is safe (ProofFlow.mayDismiss). */
    fun dismissAttachProof() {
        if (!ProofFlow.mayDismiss(_phoneAttach.value.proof)) return
        pendingAttachPhone = null
        _phoneAttach.value = _phoneAttach.value.copy(proof = null)
    }

    /** One phone-attach attempt with the given proof; null when the response has no data. */
    private suspend fun attachAttempt(phone: String, sent: ProofRequest): PhoneAttachResponse? =
        citizenAuthApi.attachPhone(
            PhoneAttachRequest(
                phone,
                sent.currentPassword,
                sent.code,
            ),
        ).data

    private fun requestAttach(phone: String, proof: IdentityProof) {
        viewModelScope.launch {
            // Only the first press shows the spinner; a proof submission keeps the sheet and
            // marks it as submitting.
            val current = _phoneAttach.value
            _phoneAttach.value = if (current.proof == null) {
                current.copy(isLoading = true, error = null)
            } else {
                current.copy(error = null, proof = ProofFlow.submitting(current.proof))
            }
            when (val attempt = ProofFlow.attempt(current.proof) { attachAttempt(phone, proof.toRequest()) }) {
                is ProofAttempt.Ask -> {
                    // The server asks for proof of identity first.
                    pendingAttachPhone = phone
                    _phoneAttach.value = _phoneAttach.value.copy(isLoading = false, proof = attempt.form)
                }
                is ProofAttempt.Failed -> {
                    pendingAttachPhone = null
                    _phoneAttach.value = _phoneAttach.value.copy(
                        isLoading = false,
                        proof = null,
                        error = attempt.error,
                    )
                }
                is ProofAttempt.Done -> {
                    pendingAttachPhone = null
                    val response = attempt.value
                    if (response != null && response.isUnavailable) {
                        _phoneAttach.value = _phoneAttach.value.copy(
                            isLoading = false,
                            proof = null,
                            error = AuthError.SMS_UNAVAILABLE,
                        )
                    } else {
                        // A fresh state drops any earlier error and proof form.
                        _phoneAttach.value = PhoneAttachUiState(
                            step = PhoneAttachUiState.Step.ENTER_CODE,
                            phone = phone,
                            resendCountdown = OTP_COUNTDOWN_SECONDS,
                        )
                        startAttachCountdown()
                    }
                }
            }
        }
    }

    fun attachPhoneVerify(code: String) {
        val state = _phoneAttach.value
        if (state.step != PhoneAttachUiState.Step.ENTER_CODE || state.isLoading) return
        if (code.length != OTP_LENGTH) return
        viewModelScope.launch {
            _phoneAttach.value = state.copy(isLoading = true, error = null)
            try {
                citizenAuthApi.attachPhoneVerify(PhoneAttachVerifyRequest(state.phone, code))
                // Refresh the stored profile so the new phone shows everywhere.
                signIn.refreshProfile(state.phone)
                session.notify(AuthNotice.PHONE_ADDED)
                // Copies the latest state rather than the snapshot taken on entry.
                _phoneAttach.value = _phoneAttach.value.copy(step = PhoneAttachUiState.Step.DONE, isLoading = false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _phoneAttach.value = _phoneAttach.value.copy(
                    isLoading = false,
                    error = AuthError.from(ApiFailure.from(e)),
                )
            }
        }
    }

    fun resendAttachCode() {
        val state = _phoneAttach.value
        // Resend reuses attachPhone, which re-validates and re-applies the double-tap guard.
        if (state.step != PhoneAttachUiState.Step.ENTER_CODE || state.resendCountdown > 0) return
        attachPhone(state.phone)
    }

    fun editAttachPhone() {
        // Stopped first so a running tick can't write resendCountdown into the fresh state.
        attachCountdownJob?.cancel()
        pendingAttachPhone = null
        // Only the phone is kept, so the user edits the number they entered.
        _phoneAttach.value = PhoneAttachUiState(phone = _phoneAttach.value.phone)
    }

    private fun startAttachCountdown() {
        attachCountdownJob?.cancel()
        attachCountdownJob = viewModelScope.launch {
            for (i in OTP_COUNTDOWN_SECONDS downTo 0) {
                _phoneAttach.value = _phoneAttach.value.copy(resendCountdown = i)
                if (i > 0) delay(COUNTDOWN_TICK_MS)
            }
        }
    }

    // ======= Session / shared =======

    fun logout() {
        // Read at call time, before the coroutine runs.
        val refresh = authPrefs.refreshToken
        viewModelScope.launch { logoutRequest(refresh) }
    }

    /**
     * One logout attempt: a remote revocation of the refresh token, then the local sign-out and UI
     * reset, which run on every exit, so a cancelled caller never leaves the device
     * half-logged-out (server session gone, local still signed-in).
     */
    private suspend fun logoutRequest(refreshToken: String?) {
        try {
            // A null or blank token skips the server call, but the finally block still signs out
            // locally.
            if (!refreshToken.isNullOrBlank()) {
                citizenAuthApi.logout(LogoutRequest(refreshToken))
            }
        } catch (e: CancellationException) {
            // Let the cancellation propagate; the finally block still signs out.
            throw e
        } catch (e: Exception) {
            // Best-effort: the local sign-out below is what matters.
        } finally {
            // Disable biometrics and cancel the lockout countdown before the session is cleared.
            biometricAuthManager.disable()
            // Null when no lockout countdown is running.
            countdownJob?.cancel()
            session.signOut()
            // Reset the UI explicitly — the signed-out observer resets only from
            // Authenticated, so a sign-in in progress must not survive this.
            _uiState.value = AuthUiState.Idle
            // Cleared together with the UI state, so no earlier outcome is left behind after logout.
            _authResult.value = AuthResult.None
        }
    }

    fun resetToIdle() {
        countdownJob?.cancel()
        // An authenticated session is never reset to Idle here.
        if (_uiState.value !is AuthUiState.Authenticated) {
            _uiState.value = AuthUiState.Idle
        }
    }

    fun clearError() {
        if (_uiState.value is AuthUiState.Error) _uiState.value = AuthUiState.Idle
        clearErrors()
    }

    private fun clearErrors() {
        _formError.value = null
        _fieldErrors.value = emptyMap()
    }

    fun clearAuthResult() { _authResult.value = AuthResult.None }

    // ======= Biometric =======

    /** The user accepted the post-login biometric offer. */
    fun enrollBiometric() {
        biometricAuthManager.enable()
        session.dismissBiometricOffer()
    }

    fun dismissBiometricEnrollment() {
        session.dismissBiometricOffer()
    }

    /**
     * The biometric prompt succeeded: trade the stored refresh token for a fresh session.
     * Failure discipline — only a genuine **401/403** (token refused by the backend) disables
     * biometric sign-in; a network error keeps it so a healthy refresh token survives an
     * offline launch.
     */
    fun biometricRefresh() {
        val refresh = authPrefs.refreshToken
        // With no stored refresh token there is nothing for biometrics to unlock, so it is
        // switched off.
        if (refresh == null) {
            biometricAuthManager.disable()
            return
        }
        viewModelScope.launch {
            try {
                val tokens = citizenAuthApi.refreshToken(RefreshRequest(refresh)).data
                // A success without data leaves the current session unchanged.
                if (tokens != null) {
                    session.startSession(tokens.accessToken, tokens.refreshToken)
                    signIn.refreshProfile()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                when (ApiFailure.from(e).httpStatus) {
                    // Only an explicit rejection disables biometrics; any other status, or none at
                    // all, keeps it.
                    401, 403 -> biometricAuthManager.disable()
                    else -> { /* offline / transient: keep the credential */ }
                }
            }
        }
    }

    /** Map a [SignInOutcome] onto [authResult], or onto the form error when it is unexpected. */
    private fun publish(outcome: SignInOutcome) {
        when (outcome) {
            SignInOutcome.Authenticated -> _authResult.value = AuthResult.Authenticated
            SignInOutcome.NewSocialUser -> _authResult.value = AuthResult.NewSocialUser
            is SignInOutcome.TwoFARequired -> _authResult.value = AuthResult.TwoFARequired(outcome.method)
            is SignInOutcome.LinkRequired -> _authResult.value = AuthResult.LinkRequired(outcome.provider)
            // Unexpected never changes authResult, so the view stays where it is and shows the
            // banner.
            SignInOutcome.Unexpected -> _formError.value = AuthError.UNEXPECTED
        }
    }

    private fun startCountdown() {
        // Cancelled first so two countdowns never write interleaved values.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // 61 ticks, 60 down to 0. The final 0 is emitted without a trailing delay, so the span
            // is 60 s.
            for (i in OTP_COUNTDOWN_SECONDS downTo 0) {
                // Written every tick even when the UI is not OTPSent (Verifying, Error), so the
                // resend gate keeps counting.
                otpCountdown = i
                val current = _uiState.value
                if (current is AuthUiState.OTPSent) {
                    _uiState.value = current.copy(countdown = i)
                }
                if (i > 0) delay(COUNTDOWN_TICK_MS)
            }
        }
    }

    private fun SessionState.toUiState(): AuthUiState = when (this) {
        is SessionState.SignedIn -> AuthUiState.Authenticated(user)
        SessionState.SignedOut -> AuthUiState.Idle
    }

    companion object {
        const val OTP_LENGTH = 6
        const val OTP_COUNTDOWN_SECONDS = 60
        const val FIELD_EMAIL = "email"
        const val FIELD_PASSWORD = "password"
        private const val OAUTH_WARNING_MS = 5_000L

        /** Moroccan E.164: +212, then 5–7 (mobile/landline prefix), then 8 more digits. */
        private val MOROCCAN_PHONE_REGEX = Regex("^\\+212[5-7]\\d{8}\$")

        /**
         * Matches exactly 13 characters, e.g. "+212612345678"; callers pass normalizePhone output.
         */
        fun isValidMoroccanPhone(phone: String): Boolean = MOROCCAN_PHONE_REGEX.matches(phone)

        /** True once [email] looks like an address — the register screen's submit gate. */
        fun isValidEmail(email: String): Boolean = EMAIL_REGEX.matches(email.trim())

        private const val COUNTRY_CODE = "212"
        // A Moroccan national number has 9 digits after the +212 country code (e.g. 612345678).
        private const val NATIONAL_PHONE_DIGITS = 9
        const val RESEND_COOLDOWN_SECONDS = 60
        private const val COUNTDOWN_TICK_MS = 1000L
        private val EMAIL_REGEX = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]{2,}$")

        /**
         * The local (rest-of-number) digits a phone field should keep while the
         * [COUNTRY_CODE] prefix is fixed. Strips spaces and any `+`, removes a country-code
         * prefix the user typed in full (so `+212612345678` doesn't double up), drops the
         * leading zero of a local-format `0…` number, and caps at the 9 Moroccan national
         * digits so the masked field never accepts more.
         */
        fun nationalPhoneDigits(input: String): String {
            // Strip every non-digit (spaces, +, dashes, dots, parens) so only the number remains —
            // a paste like "0612 345 678" normalizes to "0612345678" — and fold digits of any
            // script to ASCII.
            val digits = input.filter(Char::isDigit)
                .map { Character.getNumericValue(it).digitToChar() }
                .joinToString("")
            // If the user typed the full international form (more digits than the 9 national ones),
            // drop the country-code prefix so it doesn't double up with our own +212.
            val withoutCode = if (digits.length > NATIONAL_PHONE_DIGITS) {
                // Only stripped when there are more than 9 digits: "+212 612 345 678" →
                // "212612345678" → "612345678". A 9-digit national number that starts with 212 is
                // left alone.
                digits.removePrefix("00").removePrefix(COUNTRY_CODE)
            } else {
                digits
            }
            // A local-format `0…` number → national digits; strip the leading zero, then cap at 9.
            return withoutCode.removePrefix("0").take(NATIONAL_PHONE_DIGITS)
        }

        /**
         * Normalize local-format Moroccan numbers to E.164:
         *  - `0XXXXXXXXX` (10 digits, local) → `+212XXXXXXXXX` (strip the leading 0)
         *  - 9 digits, no leading 0 → `+212…`
         *  - `00212…` → `+212…`
         *  - already `+212…` → unchanged
         * Strips spaces and dashes. Non-Moroccan numbers pass through and are then rejected
         * by [isValidMoroccanPhone] (Moroccan-only auth).
         */
        fun normalizePhone(input: String): String {
            // Only spaces and dashes are removed. Dots, parentheses and other text stay and then
            // fail the regex.
            var phone = input.trim().filterNot { it == ' ' || it == '-' }
            when {
                phone.startsWith("+$COUNTRY_CODE") -> Unit
                // "00212612345678" → "+212612345678".
                phone.startsWith("00$COUNTRY_CODE") -> phone = "+" + phone.drop(2)
                // "06 12-34-56-78" → "0612345678" → "+212612345678". A 0-prefixed number of any
                // other length passes through unchanged.
                phone.startsWith("0") && phone.length == 10 -> phone = "+$COUNTRY_CODE" + phone.drop(1)
                phone.length == NATIONAL_PHONE_DIGITS -> phone = "+$COUNTRY_CODE$phone"
            }
            return phone
        }

        /** The backend OAuth-start URL. The mobile scheme is fixed — `client=mobile`. */
        fun oauthUrl(baseUrl: String, provider: String, challenge: String): String =
            "${baseUrl}auth/oauth/$provider?client=mobile&code_challenge=$challenge&code_challenge_method=${Pkce.METHOD}"

        /**
         * Live password-strength score 0–4 (0 = below the minimum length): +1 per rule — letters,
         * mixed case, digits, symbols — plus a bonus at 12+ length. Advisory only; the backend is
         * authoritative (breach/policy).
         */
        fun passwordStrength(password: String, minLength: Int = 8): Int {
            // Compared in code points, so "١٢٣٤٥٦٧٨" counts as 8.
            if (passwordLength(password) < minLength) return 0
            var score = 0
            val letters = password.filter(Char::isLetter)
            if (letters.isNotEmpty()) score++
            // No cased letters (Arabic/CJK scripts) counts as mixed case when it uses varied letters.
            val mixedCase = (letters.any(Char::isUpperCase) && letters.any(Char::isLowerCase)) ||
                (letters.none { it.isUpperCase() || it.isLowerCase() } && letters.toSet().size > 1)
            if (mixedCase) score++
            if (password.any(Char::isDigit)) score++
            if (password.any { !it.isLetterOrDigit() }) score++
            if (password.length >= 12) score++
            return score.coerceIn(1, 4)
        }

        /** Character length (code points, so emoji/Arabic count once) — the strength-bar minimum. */
        fun passwordLength(password: String): Int = password.codePointCount(0, password.length)

        /**
         * The submit gate for the backup-code field: accept with OR without the dash (the canonical
         * display is `XXXX-XXXX-XXXX`), never more than 12 characters.
         */
        fun formatBackupCode(raw: String): String {
            // "abcd efgh-ijkl" → "ABCDEFGHIJKL" → "ABCD-EFGH-IJKL". Partial input gives a partial
            // group, e.g. "abcde" → "ABCD-E".
            val clean = raw.replace(Regex("[^A-Za-z0-9]"), "").uppercase().take(12)
            return clean.chunked(4).joinToString("-")
        }

        /** True once the formatted code is complete (14 = 12 + 2 dashes). */
        fun isCompleteBackupCode(formatted: String): Boolean = formatted.length == 14
    }
}
