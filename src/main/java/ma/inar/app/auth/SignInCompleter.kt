package ma.inar.app.auth

import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import ma.inar.app.data.remote.ApiFailure
import ma.inar.app.data.remote.api.CitizenApi
import ma.inar.app.data.remote.api.CitizenAuthApi
import ma.inar.app.data.remote.dto.OAuthLinkRequest
import ma.inar.app.data.remote.dto.SignInAnswer
import ma.inar.app.domain.model.CitizenUser

/**
 * Turns a backend sign-in answer into one of the [SignInOutcome]s.
 *
 * This class owns the shared tail every entry point runs:
 *  - store the 2FA / pending-link state, or start the session and hydrate the profile;
 *  - **silently complete the OAuth account link** once a new session exists; a failure is
 *    reported as an [AuthNotice] and never blocks the sign-in;
 *  - the biometric enrolment offer (only when supported *and* not already enabled).
 */
@Singleton
class SignInCompleter @Inject constructor(
    private val citizenApi: CitizenApi,
    private val citizenAuthApi: CitizenAuthApi,
    private val session: AuthSession,
    private val biometricAuthManager: BiometricAuthManager,
) {

    /**
     * @param knownPhone the phone this sign-in answered for — used as [CitizenUser.phone]
     *   when the profile carries none.
     * @param social `true` to surface [SignInOutcome.NewSocialUser] for a new user.
     */
    suspend fun complete(
        answer: SignInAnswer,
        knownPhone: String? = null,
        social: Boolean = false,
    ): SignInOutcome {
        val partial = answer.partialToken
        // Second factor is checked before linking, so when both flags are set only the partial
        // token is stored. A flag with a blank token falls through to the token check below.
        if (answer.twoFaRequired && !partial.isNullOrBlank()) {
            session.beginSecondFactor(partial, answer.twoFaMethod)
            return SignInOutcome.TwoFARequired(session.secondFactorMethod ?: AuthSession.METHOD_TOTP)
        }
        val linkToken = answer.linkToken
        if (answer.linkRequired && !linkToken.isNullOrBlank()) {
            // A missing provider is stored and reported as an empty string.
            session.storePendingLink(linkToken, answer.provider.orEmpty())
            return SignInOutcome.LinkRequired(answer.provider.orEmpty())
        }

        val accessToken = answer.token
        val refreshToken = answer.refreshToken
        // Both tokens are required. With only one, no session is started and the outcome is
        // Unexpected.
        if (accessToken.isNullOrBlank() || refreshToken.isNullOrBlank()) {
            return SignInOutcome.Unexpected
        }

        session.startSession(accessToken, refreshToken, knownPhone)

        // Real profile, then — with a live session — silent OAuth-link completion.
        refreshProfile(knownPhone)
        completePendingLink()

        // Only offer enrolment when supported AND not already enabled.
        if (biometricAuthManager.canUseBiometric() && !biometricAuthManager.isEnabled) {
            session.offerBiometric()
        }

        // isNewUser is ignored unless the caller asked for the social outcome.
        return if (social && answer.isNewUser) SignInOutcome.NewSocialUser
        else SignInOutcome.Authenticated
    }

    /**
     * Hydrate a single profile snapshot after a token lands.
     *
     * Returns whether a snapshot was stored.
     *
     * No-ops while signed out, so a profile that resolves *after* sign-out doesn't
     * resurrect the authenticated shell.
     *
     * Cancellation is rethrown, never treated as a failure.
     */
    suspend fun refreshProfile(knownPhone: String? = null): Boolean {
        if (!session.isSignedIn()) return false
        return try {
            // A response with no data stores nothing and leaves the current user as it was.
            val data = citizenApi.getUserProfile().data ?: return false
            val current = session.currentUser
            // A blank id keeps the previous user's id, a blank phone falls back to knownPhone, and
            // a blank email becomes null.
            session.updateUser(
                CitizenUser(
                    id = data.id.ifBlank { current?.id.orEmpty() },
                    phone = data.phone?.takeIf { it.isNotBlank() } ?: knownPhone?.takeIf { it.isNotBlank() },
                    email = data.email?.takeIf { it.isNotBlank() },
                    emailVerified = data.emailVerified,
                    name = data.name,
                    language = data.language,
                    createdAt = data.createdAt,
                )
            )
            true
        } catch (cancelled: CancellationException) {
            // CancellationException is itself an Exception, so this catch must come first or the
            // coroutine would swallow cancellation.
            throw cancelled
        } catch (_: Exception) {
            // Any other failure only reports that no snapshot was stored.
            false
        }
    }

    /**
     * Complete the pending OAuth link silently once a session exists. A token that is too
     * old or that the server rejects as invalid is reported as expired; any other failure
     * is reported as a failed link.
     */
    private suspend fun completePendingLink() {
        // Every path below emits exactly one notice: expired, linked or failed.
        val pending = session.takePendingLink() ?: return

        // A strict 15-minute client TTL on the stored link token.
        if (System.currentTimeMillis() - pending.storedAtMs > AuthSession.LINK_TOKEN_MAX_AGE_MS) {
            session.notify(AuthNotice.LINK_EXPIRED)
            return
        }

        try {
            citizenAuthApi.linkOAuthAccount(OAuthLinkRequest(linkToken = pending.token))
            session.notify(AuthNotice.ACCOUNT_LINKED)
        } catch (cancelled: CancellationException) {
            // Rethrown before the generic catch so cancellation never turns into a LINK_FAILED
            // notice.
            throw cancelled
        } catch (error: Exception) {
            val failure = ApiFailure.from(error)
            session.notify(
                if (failure.codeOrEmpty == "LINK_TOKEN_INVALID") AuthNotice.LINK_EXPIRED
                else AuthNotice.LINK_FAILED
            )
        }
    }
}
