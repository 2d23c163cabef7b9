/*
 * Models a citizen as either signed out or signed in with a CitizenUser.
 */
package ma.inar.app.auth

import ma.inar.app.domain.model.CitizenUser

/** Citizen session state. */
sealed class SessionState {
    data object SignedOut : SessionState()
    data class SignedIn(val user: CitizenUser) : SessionState()
}
