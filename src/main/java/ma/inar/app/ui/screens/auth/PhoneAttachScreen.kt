package ma.inar.app.ui.screens.auth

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R

/**
 * Attaches a phone number to the current account, verified by a 6-digit code.
 */
@Composable
fun PhoneAttachScreen(
    onSkip    : () -> Unit = {},
    onSuccess : () -> Unit = {},
    viewModel : AuthViewModel = hiltViewModel(),
) {
    // Every branch below reads this one snapshot from the view model, so step, error, loading
    // flag, phone, countdown and proof always come from the same emission.
    val state by viewModel.phoneAttach.collectAsState()
    // Survives rotation and process recreation, and is left untouched when the step changes, so
    // the typed number is still there if the user goes back to edit it.
    var phoneSuffix by rememberSaveable { mutableStateOf("") }
    var code        by rememberSaveable { mutableStateOf("") }
    // Plain remember is enough here because a FocusRequester cannot be saved; it is handed to
    // CodeInput, which is composed only in the ENTER_CODE branch.
    val codeFocus   = remember { FocusRequester() }

    // Keyed on step, so this reruns only when the step actually changes: onSuccess fires once per
    // move into DONE, and each move into ENTER_CODE wipes any old code before focus is requested.
    LaunchedEffect(state.step) {
        when (state.step) {
            PhoneAttachUiState.Step.DONE -> onSuccess()
            PhoneAttachUiState.Step.ENTER_CODE -> {
                code = ""
                codeFocus.requestFocus()
            }
            // Nothing is needed here, because phoneSuffix is kept as it was.
            PhoneAttachUiState.Step.ENTER_PHONE -> Unit
        }
    }
    // Keyed on the error value, so an error that repeats unchanged does not clear the code a
    // second time; errors shown during phone entry never touch the code.
    LaunchedEffect(state.error) {
        if (state.error != null && state.step == PhoneAttachUiState.Step.ENTER_CODE) code = ""
    }

    // Copied to a local so the null check smart-casts, which a property read through state would
    // not allow.
    val proof = state.proof
    // The dialog stays up as long as the view model keeps a proof form, and it closes only through
    // submitAttachProof or dismissAttachProof changing that state.
    if (proof != null) {
        IdentityProofDialog(
            form      = proof,
            onSubmit  = viewModel::submitAttachProof,
            onDismiss = viewModel::dismissAttachProof,
        )
    }

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.auth_phone_attach_title),
                style     = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.auth_phone_attach_welcome),
                style     = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color     = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(24.dp))

            // ENTER_CODE shows the code entry; every other step, including DONE before onSuccess
            // has moved away, shows the phone entry.
            if (state.step == PhoneAttachUiState.Step.ENTER_CODE) {
                Text(
                    stringResource(R.string.auth_otp_sent_to, state.phone),
                    style     = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(16.dp))
                // onDone sends whatever value CodeInput passes, not the code variable, so its
                // length is not checked here.
                CodeInput(
                    value     = code,
                    onValueChange = { code = it },
                    onDone    = { viewModel.attachPhoneVerify(it) },
                    label     = stringResource(R.string.auth_code_field_label),
                    enabled   = !state.isLoading,
                    isError   = state.error != null,
                    focusRequester = codeFocus,
                )
                AuthErrorText(state.error, Modifier.padding(top = 8.dp), TextAlign.Center)
                Spacer(Modifier.height(16.dp))
                // Enabled only with exactly six characters and no request in flight; for example,
                // "12345" keeps it disabled and "123456" enables it.
                Button(
                    onClick  = { viewModel.attachPhoneVerify(code) },
                    enabled  = code.length == AuthViewModel.OTP_LENGTH && !state.isLoading,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) {
                    Text(stringResource(R.string.auth_save))
                }
                Spacer(Modifier.height(8.dp))
                // While the countdown is above zero only the remaining time is shown; at zero the
                // resend action appears.
                if (state.resendCountdown > 0) {
                    Text(
                        stringResource(R.string.auth_resend_in, state.resendCountdown),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium)
                } else {
                    TextButton(
                        onClick  = { viewModel.resendAttachCode() },
                        enabled  = !state.isLoading,
                    ) { Text(stringResource(R.string.resend_otp)) }
                }
                // Editing the phone is blocked during loading, so the step cannot be left while a
                // verify or resend is still running.
                TextButton(
                    onClick  = { viewModel.editAttachPhone() },
                    enabled  = !state.isLoading,
                ) { Text(stringResource(R.string.auth_change_number)) }
            } else {
                // The keyboard Done action is not covered by the enabled flag, so onDone repeats
                // the button's nine-character and not-loading checks itself.
                PhoneNumberField(
                    value     = phoneSuffix,
                    onChange  = { phoneSuffix = it },
                    enabled   = !state.isLoading,
                    isError   = state.error != null,
                    onDone    = { if (!state.isLoading && phoneSuffix.length == 9)
                        viewModel.attachPhone(phoneSuffix) },
                )
                AuthErrorText(state.error, Modifier.padding(top = 4.dp))
                Spacer(Modifier.height(16.dp))
                // Needs exactly nine characters in the suffix; for example, eight digits leave it
                // disabled.
                Button(
                    onClick  = { viewModel.attachPhone(phoneSuffix) },
                    enabled  = phoneSuffix.length == 9 && !state.isLoading,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) {
                    Text(stringResource(R.string.auth_send_code))
                }
            }
            Spacer(Modifier.height(8.dp))
            // The skip action sits outside both branches and has no loading check, so the user can
            // leave at any step, even mid-request.
            TextButton(
                onClick  = onSkip,
                modifier = Modifier.heightIn(min = 48.dp),
            ) { Text(stringResource(R.string.auth_skip_for_now)) }
        }
    }
}
