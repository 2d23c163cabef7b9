/*
 * Represents each security-screen outcome as one of eight immutable variants that a `when` can
 * match exhaustively; four of them carry the details their message needs.
 */
package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError

/** An outcome message for the security screen. Immutable. */
sealed class SecurityMessage {
    data class PasswordChanged(val otherSessionsSignedOut: Boolean) : SecurityMessage()
    data object CodesRegenerated : SecurityMessage()
    data object MethodUpdated : SecurityMessage()
    data class Disconnected(val provider: String) : SecurityMessage()
    data object SessionRevoked : SecurityMessage()
    data object PhoneRemoved : SecurityMessage()
    /**
     * Separate counts let a partial result, such as 3 revoked and 1 failed, be shown as it is.
     */
    data class OtherSessionsRevoked(val revoked: Int, val failed: Int) : SecurityMessage()
    data class Failed(val error: AuthError) : SecurityMessage()
}
