/*
 * Outcomes of an authentication attempt, where None means no result yet; three variants carry a
 * string payload for the next step.
 */
package ma.inar.app.ui.screens.auth

sealed class AuthResult {
    data object None : AuthResult()
    data object Authenticated : AuthResult()
    data object NewSocialUser : AuthResult()
    data class LinkRequired(val provider: String) : AuthResult()
    data class TwoFARequired(val method: String) : AuthResult()
    data class VerifyEmailPending(val email: String) : AuthResult()
}
