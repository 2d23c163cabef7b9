package ma.inar.app.ui.screens.auth

import androidx.compose.material3.SnackbarHostState

private suspend fun showCopiedMessage(
    snackbarHostState: SnackbarHostState,
    message: String,
) {
    // Suspends until the snackbar is dismissed or times out.
    snackbarHostState.showSnackbar(message)
}
