package ma.inar.app.auth

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.domain.model.CitizenUser

/**
 * Process-wide auth session owner. Persists identity + tokens via [CitizenAuthPreferences]
 * and exposes the session state for navigation to gate on. Also holds the short-lived
 * in-flight state the auth flow needs across screens — the MFA `partialToken`, the pending
 * link and the OAuth callback flag — as process memory.
 */
@Singleton
class AuthSession @Inject constructor(
    private val prefs: CitizenAuthPreferences
) {
    /**
     * restore() runs while the singleton is constructed, so the first collector already sees the
     * persisted session rather than a transient SignedOut.
     */
    private val _state = MutableStateFlow(restore())

    val state: StateFlow<SessionState> = _state.asStateFlow()

    /**
     * An involuntary expiry, surfaced to show "session expired" on the login screen.
     * Seeded from the persisted signed-out reason so it survives process death,
     * and cleared by [signOut] or [clearSignedOutNotice].
     */
    private val _signedOutNotice = MutableStateFlow(prefs.signedOutReason != null)
    val signedOutNotice: StateFlow<Boolean> = _signedOutNotice.asStateFlow()

    /**
     * True while the one-time opt-in to enable biometric login should be shown. Set by
     * [offerBiometric], cleared by [dismissBiometricOffer] once the citizen has decided.
     */
    private val _biometricOffer = MutableStateFlow(false)
    val biometricOffer: StateFlow<Boolean> = _biometricOffer.asStateFlow()

    /** One-shot notice (e.g. email verified via a deep link) shown once then cleared. */
    private val _notice = MutableStateFlow<AuthNotice?>(null)
    val notice: StateFlow<AuthNotice?> = _notice.asStateFlow()

    // In-flight auth credentials — process memory only.
    @Volatile
    var partialToken: String? = null
        private set

    /**
     * The MFA challenge method awaiting, held with the [partialToken]: [METHOD_TOTP],
     * [METHOD_EMAIL] or [METHOD_SMS]; null if none. Process memory only, like [partialToken].
     */
    @Volatile
    var secondFactorMethod: String? = null
        private set

    /** The pending account-link token and provider, consumed once via [takePendingLink]. */
    @Volatile
    private var pendingLink: PendingLink? = null

    /** Called when sign-in demands a second-factor challenge. */
    fun beginSecondFactor(partialToken: String, method: String?) {
        this.partialToken = partialToken
        // A blank/absent method defaults to TOTP.
        secondFactorMethod = method?.takeIf { it.isNotBlank() } ?: METHOD_TOTP
    }

    fun clearSecondFactor() {
        partialToken = null
        secondFactorMethod = null
    }

    /** Stash a pending link and publish its provider (blank becomes "social"). */
    fun storePendingLink(token: String, provider: String, nowMs: Long = System.currentTimeMillis()) {
        pendingLink = PendingLink(token, provider, nowMs)
        // Only the published provider is defaulted; the stored PendingLink keeps the raw, possibly
        // blank, provider.
        _pendingLinkProvider.value = provider.ifBlank { "social" }
    }

    /** The provider of the pending link, or null. */
    private val _pendingLinkProvider = MutableStateFlow<String?>(null)
    val pendingLinkProvider: StateFlow<String?> = _pendingLinkProvider.asStateFlow()

    /**
     * Take the pending link (if any), clearing it so it is never replayed. Returns null when
     * there is none.
     */
    fun takePendingLink(): PendingLink? {
        val p = pendingLink
        // Cleared before returning, so a second call gets null and the same link token is not used
        // twice.
        pendingLink = null
        _pendingLinkProvider.value = null
        return p
    }

    /** Drop the pending link without using it. */
    fun clearPendingLink() {
        pendingLink = null
        _pendingLinkProvider.value = null
    }

    fun isSignedIn(): Boolean = _state.value is SessionState.SignedIn

    val currentUser: CitizenUser?
        get() = (_state.value as? SessionState.SignedIn)?.user

    fun startSession(accessToken: String, refreshToken: String, knownPhone: String? = null) {
        val claims = JwtClaims.parse(accessToken)
        val id = claims?.subject.orEmpty()
        // A token without a subject is stored with a null id, while the in-memory user gets an
        // empty id; a blank phone is stored as null.
        prefs.storeTokens(accessToken, refreshToken, id.takeIf { it.isNotEmpty() }, knownPhone?.takeIf { it.isNotBlank() })
        // The MFA challenge is finished once full tokens exist, so the partial token is dropped.
        clearSecondFactor()
        // A fresh sign-in supersedes any stale "session expired" notice.
        clearSignedOutNotice()
        _state.value = SessionState.SignedIn(
            CitizenUser(id = id, phone = knownPhone.takeIf { !it.isNullOrBlank() }, createdAt = "")
        )
    }

    /** Show the one-time "Enable biometric login?" prompt. */
    fun offerBiometric() {
        _biometricOffer.value = true
    }

    /** The citizen has decided (enable or skip). */
    fun dismissBiometricOffer() {
        _biometricOffer.value = false
    }

    fun updateUser(user: CitizenUser) {
        // Ignored while signed out, so a profile result arriving after sign-out neither writes
        // user data nor turns the state back to SignedIn.
        if (!isSignedIn()) return
        prefs.storeUser(user.id, user.phone, user.email)
        _state.value = SessionState.SignedIn(user)
    }

    /**
     * Clear all tokens + in-flight auth state. Writes NO signed-out reason, so a
     * deliberate sign-out is distinct from the involuntary [sessionExpired].
     *
     * Also clears the "session expired" notice: the citizen chose to sign out, so there
     * is no expiry to surface on the screen they land on.
     */
    fun signOut() {
        prefs.clearTokens()
        clearSecondFactor()
        clearPendingLink()
        clearSignedOutNotice()
        // A signed-out session must never surface a stale biometric opt-in prompt.
        _biometricOffer.value = false
        // State changes last, so anything reacting to SignedOut finds tokens and in-flight state
        // already cleared.
        _state.value = SessionState.SignedOut
    }

    /**
     * The session expired involuntarily, distinct from a user [signOut].
     * Clears the session AND persists the reason so the login screen shows a
     * "session expired" notice, surviving process death.
     */
    fun sessionExpired() {
        prefs.clearTokens()
        // The reason goes to prefs rather than only to the flow, so the notice is seeded again on
        // the next process start.
        prefs.signedOutReason = REASON_SESSION_EXPIRED
        clearSecondFactor()
        // An expired session can't enable biometric — drop any queued opt-in prompt.
        _biometricOffer.value = false
        _signedOutNotice.value = true
        // The notice flag is raised before the state flips, so the login screen reached through
        // SignedOut can already read it.
        _state.value = SessionState.SignedOut
    }

    /** The citizen has seen the "session expired" notice — clear it (prefs + state). */
    fun clearSignedOutNotice() {
        // Skips the write when nothing is stored.
        if (prefs.signedOutReason != null) prefs.signedOutReason = null
        _signedOutNotice.value = false
    }

    /** Publish a one-shot notice. */
    fun notify(notice: AuthNotice) {
        _notice.value = notice
    }

    /** The notice has been shown — clear it. */
    fun consumeNotice() {
        _notice.value = null
    }

    /** Persist a new PKCE attempt across the OAuth hop and return it for the challenge. */
    fun beginOAuth(provider: String): OAuthAttempt {
        val attempt = OAuthAttempt(provider = provider, verifier = Pkce.newVerifier())
        // Persisted before the attempt is returned, so the verifier survives process death during
        // the OAuth hop.
        prefs.storeOAuthAttempt(attempt.provider, attempt.verifier)
        return attempt
    }

    /**
     * The persisted in-flight OAuth attempt, or null when there is no non-blank verifier,
     * so a PKCE verifier survives process death.
     */
    fun oauthAttempt(): OAuthAttempt? {
        val verifier = prefs.oauthVerifier
        return if (!verifier.isNullOrBlank()) {
            // A blank verifier counts as no attempt; a missing provider becomes an empty string
            // rather than null.
            OAuthAttempt(provider = prefs.oauthProvider.orEmpty(), verifier = verifier)
        } else {
            null
        }
    }

    fun clearOAuth() {
        prefs.clearOAuthAttempt()
    }

    /**
     * Set when a social-login callback reaches the app. Reading it via
     * [consumeOAuthCallbackReceived] clears it, so it can never leak into a later sign-in.
     */
    @Volatile
    private var oauthCallbackReceived: Boolean = false

    /** A social-login callback reached the app. */
    fun markOAuthCallbackReceived() {
        oauthCallbackReceived = true
    }

    /** Read-and-reset of the callback flag. */
    fun consumeOAuthCallbackReceived(): Boolean = oauthCallbackReceived.also { oauthCallbackReceived = false }

    /** Re-hydrate from disk on process restart. */
    private fun restore(): SessionState {
        if (!prefs.isAuthenticated()) return SessionState.SignedOut
        // Prefers the stored id and falls back to the access token's subject; with neither, the id
        // is an empty string.
        val id = prefs.userId?.takeIf { it.isNotBlank() }
            ?: JwtClaims.parse(prefs.accessToken)?.subject.orEmpty()
        return SessionState.SignedIn(
            CitizenUser(
                id = id,
                phone = prefs.phone?.takeIf { it.isNotBlank() },
                email = prefs.email?.takeIf { it.isNotBlank() },
                createdAt = ""
            )
        )
    }

    /**
     * LINK_TOKEN_MAX_AGE_MS works out to 15 × 60 × 1000 = 900,000 ms.
     */
    companion object {
        /** The authenticator-app challenge method. */
        const val METHOD_TOTP = "totp"

        /** The email-OTP challenge method. */
        const val METHOD_EMAIL = "email"

        /** The phone-SMS OTP challenge method. */
        const val METHOD_SMS = "sms"

        /** Persisted signed-out reason for an involuntary session expiry. */
        const val REASON_SESSION_EXPIRED = "session_expired"

        /** Maximum age of a pending link token: 15 minutes. */
        const val LINK_TOKEN_MAX_AGE_MS = 15L * 60L * 1000L
    }
}
