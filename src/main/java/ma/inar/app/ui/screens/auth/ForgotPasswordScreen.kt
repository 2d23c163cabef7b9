/*
 * Drives the password-reset request from the view model's forgotState. While it is Sending, the
 * field and button are disabled and the button shows a spinner. When it is Failed, its error
 * appears under the field. When it is Sent, the confirmation text replaces the whole form. The
 * email is kept in local rememberSaveable state and passed to requestPasswordReset from either the
 * button or the keyboard's Send action. The back-to-login button sits outside that switch and
 * shows in every state.
 */
package ma.inar.app.ui.screens.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R

/**
 * Asks for a password-reset link. Once sent, the form gives way to a neutral confirmation (it
 * does not say whether an account exists for the address).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForgotPasswordScreen(
    onBack: () -> Unit = {},
    viewModel: AuthViewModel = hiltViewModel(),
) {
    // The value of forgotState alone decides which of the three forms the screen takes.
    val forgotState by viewModel.forgotState.collectAsState()
    // Because it is saveable, the typed address survives rotation and process recreation, unlike
    // the view model's state, which depends on its own scope.
    var email by rememberSaveable { mutableStateOf("") }
    // Both send paths, the button and the keyboard's Send action, rely on this value to stop a
    // second request while one is in flight.
    val sending = forgotState == SendState.Sending
    // Sending needs no request in flight and an address that passes AuthViewModel.isValidEmail.
    val canSend = !sending && AuthViewModel.isValidEmail(email)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.auth_forgot_password_title)) },
                navigationIcon = { BackNavigationIcon(onBack) },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
        ) {
            // Once Sent, the field and button are no longer shown, so no further request can be
            // made from this screen.
            if (forgotState == SendState.Sent) {
                Text(
                    text = stringResource(R.string.auth_reset_link_sent),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                )
            } else {
                Text(
                    text = stringResource(R.string.auth_forgot_password_desc),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(16.dp))
                // The keyboard's Send action is not covered by the button's enabled flag, so it
                // checks canSend itself before calling requestPasswordReset.
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it },
                    label = { Text(stringResource(R.string.auth_email)) },
                    singleLine = true,
                    enabled = !sending,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Send,
                        autoCorrectEnabled = false,
                    ),
                    keyboardActions = KeyboardActions(onSend = { if (canSend) viewModel.requestPasswordReset(email) }),
                    modifier = Modifier.fillMaxWidth(),
                )
                // The safe cast gives null in every state except Failed, and AuthErrorText then
                // draws nothing.
                AuthErrorText(
                    error = (forgotState as? SendState.Failed)?.error,
                    modifier = Modifier.padding(top = 4.dp),
                )
                Spacer(Modifier.height(16.dp))
                // The click handler does not check canSend again, because enabled = canSend
                // already stops taps when it is false.
                Button(
                    onClick = { viewModel.requestPasswordReset(email) },
                    enabled = canSend,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) {
                    // While sending, a small spinner in the onPrimary colour takes the label's
                    // place, so the button keeps its size and contrast.
                    if (sending) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.onPrimary,
                        )
                    } else {
                        Text(stringResource(R.string.auth_send_reset_link))
                    }
                }
            }
            // This spacer and the button below sit outside the if/else, so the way back is there
            // both before and after sending.
            Spacer(Modifier.height(8.dp))
            TextButton(
                onClick = onBack,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.auth_back_to_login)) }
        }
    }
}
