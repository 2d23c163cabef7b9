/*
 * Collects the one-time code sent to a phone number and hands it to the shared AuthViewModel, then
 * reacts to what the view model reports back. The phone is passed to the view model on entry, the
 * user types into CodeInput, and verification starts from the keyboard action or the verify
 * button. The authResult flow drives navigation: a finished sign-in calls onAuthenticated, and a
 * second-factor demand calls onTwoFA with its method. The uiState flow decides whether controls
 * are disabled, which spinner shows and whether a resend countdown or a resend button appears.
 */
package ma.inar.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.runtime.saveable.rememberSaveable
import ma.inar.app.R

/**
 * OTP verification screen.
 *
 * @param phone The phone number the OTP was sent to.
 * @param onBack Called when the user wants to go back to the phone input.
 * @param onAuthenticated Called when authentication is fully complete.
 * @param onTwoFA Called when 2FA is required.
 */
@Composable
fun OTPVerificationScreen(
    phone: String,
    onBack: () -> Unit = {},
    onAuthenticated: () -> Unit = {},
    onTwoFA: (method: String) -> Unit = {},
    viewModel: AuthViewModel = hiltViewModel(),
) {
    // Each flow is collected as Compose state, so every emission recomposes the screen and
    // restarts any effect keyed on that value.
    val uiState by viewModel.uiState.collectAsState()
    val authResult by viewModel.authResult.collectAsState()
    val formError by viewModel.formError.collectAsState()

    // rememberSaveable keeps the typed code across configuration changes such as rotation, where
    // plain remember would lose it.
    var otpValue by rememberSaveable { mutableStateOf("") }
    val otpFocusRequester = remember { FocusRequester() }

    // Seed the ViewModel with the phone number for this step
    LaunchedEffect(phone) {
        // Keyed on phone, so this runs again only when a different number arrives, not on every
        // recomposition.
        viewModel.enterOtpStep(phone)
    }

    // Keyed on authResult, so it runs once for each new result value.
    LaunchedEffect(authResult) {
        // Binding the value to a local lets the TwoFARequired branch smart-cast and read method,
        // which a delegated property cannot offer.
        when (val result = authResult) {
            is AuthResult.Authenticated, is AuthResult.NewSocialUser -> {
                // Clearing before navigating means a consumed result is not acted on a second time
                // if this effect runs again.
                viewModel.clearAuthResult()
                onAuthenticated()
            }
            is AuthResult.TwoFARequired -> {
                viewModel.clearAuthResult()
                onTwoFA(result.method)
            }
            else -> { /* Wait for next result */ }
        }
    }

    // Clear the OTP field when a form error appears
    LaunchedEffect(formError) {
        // Only a change of formError restarts this effect, so the same error emitted twice clears
        // the field just once.
        if (formError != null) otpValue = ""
    }

    // Auto-focus the OTP field on entry
    LaunchedEffect(Unit) {
        otpFocusRequester.requestFocus()
    }

    val isVerifying = uiState is AuthUiState.Verifying
    val isRequestingOTP = uiState is AuthUiState.RequestingOTP
    // Either request in flight disables the field and both buttons, which blocks a second request
    // while one is running.
    val isLoading = isVerifying || isRequestingOTP

    // Any state other than OTPSent yields 0, which shows the resend button. For example, OTPSent
    // with countdown 30 shows the waiting text, while Error shows the button.
    val countdown = (uiState as? AuthUiState.OTPSent)?.countdown ?: 0
    // A form error takes precedence over an Error state's message, and the result is null when
    // neither is present, which also clears isError on the field.
    val error = formError ?: (uiState as? AuthUiState.Error)?.error

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    BackNavigationIcon(onBack = onBack)
                },
            )
        },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = stringResource(R.string.otp_sent),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(4.dp))

            Text(
                text = phone,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )

            Spacer(modifier = Modifier.height(32.dp))

            CodeInput(
                value = otpValue,
                onValueChange = {
                    otpValue = it
                    if (formError != null) viewModel.clearError()
                },
                onDone = viewModel::verifyOTP,
                label = stringResource(R.string.auth_code_field_label),
                enabled = !isLoading,
                isError = error != null,
                focusRequester = otpFocusRequester,
            )

            AuthErrorText(
                error = error,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 8.dp),
            )

            Spacer(modifier = Modifier.height(24.dp))

            Button(
                onClick = { viewModel.verifyOTP(otpValue) },
                enabled = otpValue.length == AuthViewModel.OTP_LENGTH && !isLoading,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
            ) {
                VerifyButtonContent(isVerifying = isVerifying)
            }

            Spacer(modifier = Modifier.height(16.dp))

            if (countdown > 0) {
                Text(
                    text = stringResource(R.string.resend_in, countdown),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // While a verify request runs, countdown is 0, so this button is visible but
                // disabled by isLoading.
                TextButton(
                    onClick = {
                        otpValue = ""
                        viewModel.clearError()
                        viewModel.resendOTP()
                    },
                    enabled = !isLoading,
                ) {
                    ResendButtonContent(isRequestingOTP = isRequestingOTP)
                }
            }
        }
    }
}

/** The verify button's content: a spinner while [isVerifying], else its label. */
@Composable
private fun VerifyButtonContent(isVerifying: Boolean) {
    if (isVerifying) {
        // It is tinted onPrimary so it stays visible against the filled button's background.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            strokeWidth = 2.dp,
            color = MaterialTheme.colorScheme.onPrimary,
        )
    } else {
        Text(stringResource(R.string.verify))
    }
}

/** The resend button's content: a spinner while a new code is being requested. */
@Composable
private fun ResendButtonContent(isRequestingOTP: Boolean) {
    if (isRequestingOTP) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
    } else {
        Text(stringResource(R.string.resend_otp))
    }
}
