package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError

/** How a "send a link" request ended. */
sealed class SendState {

    /** Nothing has been sent yet. */
    data object Idle : SendState()

    /** A send is in flight. */
    data object Sending : SendState()

    /** The link request was sent. */
    data object Sent : SendState()

    /** The send failed with [error]. */
    data class Failed(val error: AuthError) : SendState()
}
