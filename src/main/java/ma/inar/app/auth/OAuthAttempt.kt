package ma.inar.app.auth

/**
 * An OAuth authorization attempt: the provider and the PKCE verifier
 * generated for it.
 */
data class OAuthAttempt(val provider: String, val verifier: String)
