package ma.inar.app.ui.screens.auth

import androidx.compose.material3.SnackbarHostState

/** Suspend helper for "copied" snackbar. */
private suspend fun showCopiedMessageAgain(
    snackbarHostState: SnackbarHostState,
    message: String,
) {
    // Suspends until the snackbar is dismissed or times out.
    snackbarHostState.showSnackbar(message)
}
