package ma.inar.app.ui.screens.family

sealed class AcceptState {
    /** No signed-in citizen — the screen offers sign-in instead. */
    data object SignInRequired : AcceptState()

    /**
     * Also the state after a failed accept, holding its error so the user can retry.
     */
    data class Ready(val error: FamilyError? = null) : AcceptState()

    data object Accepting : AcceptState()

    data object Accepted : AcceptState()
}
