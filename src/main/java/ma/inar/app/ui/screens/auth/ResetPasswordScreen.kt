/*
 * Renders the password-reset flow from the view model's reset state, per-field errors and minimum
 * password length, keeping the two typed passwords in saveable local state. On entry it asks the
 * view model to load the auth methods, and it calls onSuccess when the state becomes Done. In the
 * LinkExpired state the form is replaced by a message and a button that calls onRequestNewLink.
 * Otherwise the submit button, or the IME action on the confirm field, sends the token and new
 * password to resetPassword once the local checks pass. A back-to-login button sits below both
 * branches.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.auth.AuthError

/**
 * Password-reset screen. New and confirm passwords are compared client-side; the
 * submit button is enabled only when the new password meets the minimum length and
 * the two passwords match.
 *
 * [onSuccess] is invoked once the reset has completed.
 *
 * @param token reset token passed to [AuthViewModel.resetPassword] on submit.
 */
@Composable
fun ResetPasswordScreen(
    token: String,
    onBack: () -> Unit = {},
    onSuccess: () -> Unit = {},
    onRequestNewLink: () -> Unit = {},
    viewModel: AuthViewModel = hiltViewModel(),
) {
    // Drives every branch below: Submitting locks the inputs, Done triggers onSuccess, LinkExpired
    // swaps out the form, and Failed supplies the error shown under the fields.
    val resetState by viewModel.resetState.collectAsState()
    // Map of field key to error; only the FIELD_PASSWORD entry is read here, and editing the new
    // password clears it.
    val fieldErrors by viewModel.fieldErrors.collectAsState()
    // rememberSaveable keeps the typed text across configuration changes and process recreation.
    var newPassword by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }
    val submitting = resetState == ResetPasswordState.Submitting
    // The mismatch message waits until something is typed in the confirm field: new "secret1" with
    // confirm "" shows nothing, while confirm "secr" shows it.
    val mismatch = confirmPassword.isNotEmpty() && confirmPassword != newPassword
    // Read from the view model, so the guard and the meter use whatever value it holds until
    // loadAuthMethods updates it.
    val minLength by viewModel.passwordMinLength.collectAsState()
    // Length is measured with AuthViewModel.passwordLength rather than String.length. With
    // minLength 8, new "abcdefgh" and confirm "abcdefgh" enable submit unless a request is in
    // flight.
    val canSubmit = !submitting &&
        AuthViewModel.passwordLength(newPassword) >= minLength &&
        confirmPassword == newPassword

    // Load the password policy so the meter and min-length guard use its values.
    LaunchedEffect(Unit) { viewModel.loadAuthMethods() }

    // Reset succeeded — hand over to the caller.
    LaunchedEffect(resetState) {
        // The effect restarts whenever resetState changes, so onSuccess fires when the state turns
        // Done.
        if (resetState == ResetPasswordState.Done) onSuccess()
    }

    // The back arrow in the top bar and the bottom text button both call onBack.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.auth_reset_password_title)) },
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
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // ── Link expired state ────────────────────────────────────────────────
            if (resetState == ResetPasswordState.LinkExpired) {
                // The polite live region makes accessibility services announce the expiry message
                // when it appears, without interrupting current speech.
                Text(
                    text = stringResource(R.string.auth_link_expired),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                )
                Spacer(Modifier.height(16.dp))
                // This button reuses the forgot-password label and hands control to the caller to
                // start a new request.
                Button(
                    onClick = onRequestNewLink,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) { Text(stringResource(R.string.auth_forgot_password)) }
            } else {
                // ── Form ──────────────────────────────────────────────────────────
                PasswordField(
                    value = newPassword,
                    onValueChange = {
                        newPassword = it
                        if (fieldErrors.isNotEmpty()) viewModel.clearError()
                    },
                    label = stringResource(R.string.auth_new_password),
                    enabled = !submitting,
                    // Per-field error reported for the password.
                    supportingText = fieldErrors[AuthViewModel.FIELD_PASSWORD]?.let { passwordFieldErrorText(it, minLength) },
                    imeAction = ImeAction.Next,
                )
                // Uses the same minLength as canSubmit, so the meter and the button enablement
                // agree.
                PasswordStrength(
                    password = newPassword,
                    minLength = minLength,
                    modifier = Modifier.padding(top = 8.dp),
                )
                Spacer(Modifier.height(12.dp))
                // Unlike the first field, editing this one does not clear the view model's field
                // errors.
                PasswordField(
                    value = confirmPassword,
                    onValueChange = { confirmPassword = it },
                    label = stringResource(R.string.auth_confirm_password),
                    enabled = !submitting,
                    supportingText = if (mismatch) {
                        // Computed locally from the mismatch flag, so it never depends on a server
                        // response.
                        stringResource(AuthError.PASSWORDS_MISMATCH.messageRes)
                    } else null,
                    onImeAction = { if (canSubmit) viewModel.resetPassword(token, newPassword) },
                )
                // Receives an error only while the state is Failed; in every other state it is
                // passed null.
                AuthErrorText(
                    error = (resetState as? ResetPasswordState.Failed)?.error,
                    modifier = Modifier.padding(top = 4.dp),
                )
                Spacer(Modifier.height(16.dp))

                // ── Submit ────────────────────────────────────────────────────────
                Button(
                    onClick = { viewModel.resetPassword(token, newPassword) },
                    enabled = canSubmit,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) { SubmitContent(submitting) }
            }

            Spacer(Modifier.height(8.dp))
            // Sits outside the if/else, so it is available in both the expired and form states.
            TextButton(
                onClick = onBack,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.auth_back_to_login)) }
        }
    }
}
