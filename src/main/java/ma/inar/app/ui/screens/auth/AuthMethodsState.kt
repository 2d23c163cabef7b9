/*
 * Represents sign-in method lookup as either still loading or a loaded list of method names.
 */
package ma.inar.app.ui.screens.auth

sealed class AuthMethodsState {
    data object Loading : AuthMethodsState()
    data class Loaded(val methods: List<String>) : AuthMethodsState()
}
