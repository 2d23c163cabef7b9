/*
 * Shows where the verification link was sent and lets the user ask for it again or go to sign-in.
 * AuthViewModel.resendState drives the resend button and a snackbar. Sending disables the button
 * and shows a spinner, and Sent or Failed turns into a message. When the snackbar ends,
 * clearResendState is called. Navigation is left to the two callbacks.
 */
package ma.inar.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MarkEmailUnread
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R

/**
 * Shown after registering: the verification link went to [email]. The link itself opens
 * verify_email; from here the user can have it sent again or go to sign-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VerifyEmailPendingScreen(
    email: String,
    onBack: () -> Unit = {},
    onReturnToLogin: () -> Unit = {},
    viewModel: AuthViewModel = hiltViewModel(),
) {
    // The only view model state read here; the address itself arrives as the email parameter.
    val resendState by viewModel.resendState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Disables the resend button and swaps its label for a spinner, so a second request cannot be
    // started from it while one is in flight.
    val sending = resendState == SendState.Sending

    // Resolved during composition; the effect below only shows it. Once the snackbar is gone the
    // state goes back to Idle, so the resend button is offered again.
    val resendText = when (val state = resendState) {
        // Failed carries an error whose messageRes is resolved here; any other state, such as Idle
        // or Sending, yields null.
        SendState.Sent -> stringResource(R.string.auth_verification_resent)
        is SendState.Failed -> stringResource(state.error.messageRes)
        else -> null
    }
    // Keyed on resendState, so every new state restarts the effect. If the state changes while the
    // snackbar is up, showSnackbar is cancelled and clearResendState is not reached for the old
    // state.
    LaunchedEffect(resendState) {
        // With null, nothing is shown and nothing is cleared, so Sending stays until the view
        // model moves on.
        if (resendText != null) {
            snackbarHostState.showSnackbar(resendText)
            viewModel.clearResendState()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = { BackNavigationIcon(onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Decorative, so contentDescription is null; the title and instructions carry the
            // meaning.
            Icon(
                Icons.Outlined.MarkEmailUnread,
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.auth_verify_email_title),
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.auth_verify_email_instructions),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(4.dp))
            // Shown exactly as passed in, and the same value is what the resend button below
            // sends.
            Text(
                text = email,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(32.dp))
            Text(
                text = stringResource(R.string.auth_verification_resend_prompt),
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick = { viewModel.resendVerification(email) },
                enabled = !sending,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) {
                if (sending) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    Text(stringResource(R.string.auth_resend_verification))
                }
            }
            Spacer(Modifier.height(12.dp))
            // Leaves through onReturnToLogin without resetting resendState.
            Button(
                onClick = onReturnToLogin,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) { Text(stringResource(R.string.auth_go_to_login)) }
        }
    }
}
