package ma.inar.app.auth

/**
 * Where a sign-in leaves the user. Every entry point funnels to this.
 */
sealed class SignInOutcome {
    /** A session exists. */
    data object Authenticated : SignInOutcome()

    /**
     * Second factor is required. The partial token is held; show the 2FA screen.
     * @param method the second-factor method, `"totp"` when none is known.
     */
    data class TwoFARequired(val method: String) : SignInOutcome()

    /**
     * The account must be linked first. The link token is held until a session exists.
     */
    data class LinkRequired(val provider: String) : SignInOutcome()

    /** A brand-new account via a social provider. */
    data object NewSocialUser : SignInOutcome()

    /**
     * The backend answered, but without a second-factor, link or token pair — so none of
     * the branches above apply and there is no session to hand the caller.
     */
    data object Unexpected : SignInOutcome()
}
