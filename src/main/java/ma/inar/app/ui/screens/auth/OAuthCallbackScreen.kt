package ma.inar.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R

/**
 * Finalises the OAuth sign-in once the app receives the authorization callback. The code and
 * error are handed to the shared ViewModel; this screen shows progress or the resulting error
 * and navigates according to the authentication result.
 *
 * @param code  the OAuth authorization `code`, or null.
 * @param error the error code returned with the callback, or null.
 */
@Composable
fun OAuthCallbackScreen(
    code: String?,
    error: String?,
    onSuccess: () -> Unit = {},
    onNewUser: () -> Unit = {},
    onTwoFA: (method: String) -> Unit = {},
    onLinkRequired: () -> Unit = {},
    onBackToLogin: () -> Unit = {},
    viewModel: AuthViewModel = hiltViewModel(),
) {
    // Each of these states triggers recomposition when it changes.
    val authResult by viewModel.authResult.collectAsState()
    val formError by viewModel.formError.collectAsState()
    val canRetry by viewModel.oauthCanRetry.collectAsState()

    // Start processing the callback as soon as the screen appears; the code is never displayed.
    LaunchedEffect(code, error) { viewModel.handleOAuthReturn(code, error) }

    // Each non-null result is cleared before its callback runs, so it is acted on once and a later
    // recomposition or return to this screen does not navigate again. None means no result yet.
    LaunchedEffect(authResult) {
        when (val result = authResult) {
            AuthResult.None, is AuthResult.VerifyEmailPending -> {}
            is AuthResult.Authenticated -> { viewModel.clearAuthResult(); onSuccess() }
            is AuthResult.NewSocialUser -> { viewModel.clearAuthResult(); onNewUser() }
            is AuthResult.TwoFARequired -> { viewModel.clearAuthResult(); onTwoFA(result.method) }
            is AuthResult.LinkRequired -> { viewModel.clearAuthResult(); onLinkRequired() }
        }
    }

    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null formError means the callback is still being processed, so the spinner is
            // shown instead of an error.
            if (formError == null) {
                CircularProgressIndicator()
                Spacer(Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.auth_oauth_signing_in),
                    // Announced politely to screen readers.
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                )
            } else {
                // formError is a delegated property, so the null check above does not smart-cast
                // it. Hence the `!!`.
                Text(
                    text = stringResource(formError!!.messageRes),
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(24.dp))
                // Retry is offered only when the ViewModel allows it and there is a non-blank code
                // to resend. Otherwise only the way back to login is shown.
                if (canRetry && !code.isNullOrBlank()) {
                    // The 48dp minimum height keeps the button a comfortably sized touch target.
                    Button(
                        onClick = { viewModel.completeOAuth(code) },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    ) { Text(stringResource(R.string.auth_retry)) }
                    Spacer(Modifier.height(8.dp))
                }
                // This button is shown for every error, so the user can always leave this screen.
                OutlinedButton(
                    onClick = onBackToLogin,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) { Text(stringResource(R.string.auth_back_to_login)) }
            }
        }
    }
}
