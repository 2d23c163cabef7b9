/*
 * Shows a modal recovery sheet for two-factor sign-in, where the user either types a backup code
 * or asks for an SMS recovery code and then enters it. RecoveryBottomSheet holds the selected tab
 * and both typed codes. It reads the loading, sending, sent and error flags from TwoFactorUiState
 * and reports every action upward through callbacks instead of acting itself.
 * BackupCodeInputFields reformats each backup-code edit through AuthViewModel.formatBackupCode and
 * submits on the keyboard's Done action only when the parent has judged the code complete. Small
 * label composables swap button text for a spinner while a request runs.
 */
package ma.inar.app.ui.screens.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import ma.inar.app.R

/** Bottom sheet with two tabs: backup codes and SMS recovery. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecoveryBottomSheet(
    state: TwoFactorUiState,
    onDismiss: () -> Unit,
    onClearError: () -> Unit,
    onBackupCode: (String) -> Unit,
    onSendSmsRecovery: () -> Unit,
    onVerifySmsRecovery: (String) -> Unit,
) {
    // The tab index uses rememberSaveable, so the chosen tab survives a configuration change; the
    // two typed codes below use plain remember and start empty again after recreation.
    var tabIndex by rememberSaveable { mutableIntStateOf(0) }
    var backupCode by remember { mutableStateOf("") }
    var smsCode by remember { mutableStateOf("") }

    // Gives NewSignalEffect the wrongCodeSignal and a lambda that empties only the SMS code; the
    // backup code is left as typed.
    NewSignalEffect(state.wrongCodeSignal) { smsCode = "" }

    // Calls onClearError only when an error is actually set, so keystrokes and tab switches don't
    // send a clear request while no message is shown.
    fun clearErrorIfPresent() {
        if (state.recoveryError != null) onClearError()
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Each tab's click also clears any recovery error, so a message from one flow does not
            // linger under the other.
            TabRow(selectedTabIndex = tabIndex) {
                Tab(
                    selected = tabIndex == 0,
                    onClick = { tabIndex = 0; clearErrorIfPresent() },
                    text = { Text(stringResource(R.string.auth_backup_code_tab)) },
                )
                Tab(
                    selected = tabIndex == 1,
                    onClick = { tabIndex = 1; clearErrorIfPresent() },
                    text = { Text(stringResource(R.string.auth_sms_recovery_tab)) },
                )
            }
            Spacer(Modifier.height(16.dp))

            // Index 0 is the backup-code flow; any other index shows the SMS flow.
            if (tabIndex == 0) {
                Text(
                    text = stringResource(R.string.auth_enter_backup_code),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(12.dp))
                // Computed once per composition from the current text and shared by the field's
                // Done action and the verify button, so both apply the same completeness rule.
                val isComplete = AuthViewModel.isCompleteBackupCode(backupCode)
                // Forces left-to-right layout around the field, so the dashed XXXX-XXXX-XXXX code
                // keeps its order in right-to-left locales.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // The field reads the code through a getter and writes it back through
                    // onBackupCodeChange. The state stays owned here, and the Done handler reads
                    // the text as it stands when the action fires.
                    BackupCodeInputFields(
                        state = state,
                        isComplete = isComplete,
                        onBackupCode = onBackupCode,
                        onClearError = ::clearErrorIfPresent,
                        backupCodeHolder = { backupCode },
                        onBackupCodeChange = { backupCode = it },
                    )
                }
                AuthErrorText(state.recoveryError, modifier = Modifier.padding(top = 4.dp))
                Spacer(Modifier.height(16.dp))
                // Stays disabled for a partial code and during any running request, so a submit
                // cannot be sent twice.
                Button(
                    onClick = { onBackupCode(backupCode) },
                    enabled = isComplete && !state.isLoading,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) {
                    VerifyBackupCodeButtonLabel(state)
                }
            } else {
                // The description switches to the sent message once recoverySmsSent is true.
                Text(
                    text = stringResource(
                        if (state.recoverySmsSent) R.string.auth_recovery_sms_sent
                        else R.string.auth_recovery_sms_desc
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(12.dp))
                // The code field and verify button appear only after the SMS has been sent; before
                // that the tab offers just the send button.
                if (state.recoverySmsSent) {
                    CodeInput(
                        value = smsCode,
                        onValueChange = { smsCode = it; clearErrorIfPresent() },
                        onDone = onVerifySmsRecovery,
                        label = stringResource(R.string.auth_code_field_label),
                        enabled = !state.isLoading,
                        isError = state.recoveryError != null,
                    )
                    AuthErrorText(state.recoveryError, modifier = Modifier.padding(top = 8.dp))
                    Spacer(Modifier.height(16.dp))
                    // Enabled only when the typed length equals TwoFactorViewModel.CODE_LENGTH and
                    // nothing is loading, so a code one character short keeps it disabled.
                    Button(
                        onClick = { onVerifySmsRecovery(smsCode) },
                        enabled = smsCode.length == TwoFactorViewModel.CODE_LENGTH && !state.isLoading,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    ) {
                        VerifySmsButtonLabel(state)
                    }
                    Spacer(Modifier.height(8.dp))
                    // Resending empties the typed code before requesting a new SMS. The button is
                    // disabled while a send or a verify is running.
                    OutlinedButton(
                        onClick = { smsCode = ""; onSendSmsRecovery() },
                        enabled = !state.isSending && !state.isLoading,
                        modifier = Modifier.heightIn(min = 48.dp),
                    ) {
                        ResendSmsButtonLabel()
                    }
                } else {
                    // The error sits above the send button, so a failed send request is visible
                    // before any code field exists.
                    AuthErrorText(state.recoveryError, modifier = Modifier.padding(bottom = 8.dp))
                    // Only isSending gates this button, unlike the verify buttons, which check
                    // isLoading.
                    Button(
                        onClick = onSendSmsRecovery,
                        enabled = !state.isSending,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    ) {
                        SendSmsButtonLabel(state)
                    }
                }
            }
        }
    }
}

/**
 * The backup-code field. Input is shown in its canonical `XXXX-XXXX-XXXX` form; the keyboard's
 * Done action submits a complete code.
 */
@Composable
private fun BackupCodeInputFields(
    state: TwoFactorUiState,
    isComplete: Boolean,
    onBackupCode: (String) -> Unit,
    onClearError: () -> Unit,
    backupCodeHolder: () -> String,
    onBackupCodeChange: (String) -> Unit,
) {
    // Every edit, pastes included, is passed through formatBackupCode before it is stored, and
    // then any shown error is cleared.
    OutlinedTextField(
        value = backupCodeHolder(),
        onValueChange = {
            onBackupCodeChange(AuthViewModel.formatBackupCode(it))
            onClearError()
        },
        label = { Text(stringResource(R.string.auth_backup_code_tab)) },
        enabled = !state.isLoading,
        isError = state.recoveryError != null,
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Characters,
            autoCorrectEnabled = false,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = {
            if (isComplete && !state.isLoading) onBackupCode(backupCodeHolder())
        }),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** A small spinner in a filled button, shown while a request runs. */
@Composable
private fun ButtonSpinner() {
    // Uses onPrimary so the spinner contrasts with the filled button behind it; the 20 dp size
    // keeps the button from resizing.
    CircularProgressIndicator(
        modifier = Modifier.size(20.dp),
        strokeWidth = 2.dp,
        color = MaterialTheme.colorScheme.onPrimary,
    )
}

/**
 * Shows the spinner while state.isLoading is true, otherwise the verify text.
 */
@Composable
private fun VerifyBackupCodeButtonLabel(state: TwoFactorUiState) {
    if (state.isLoading) ButtonSpinner() else Text(stringResource(R.string.auth_verify_code))
}

/**
 * Uses the same text and loading rule as the backup-code label, but serves the SMS verify button.
 */
@Composable
private fun VerifySmsButtonLabel(state: TwoFactorUiState) {
    if (state.isLoading) ButtonSpinner() else Text(stringResource(R.string.auth_verify_code))
}

/**
 * Never shows a spinner; the resend button is disabled during sending instead.
 */
@Composable
private fun ResendSmsButtonLabel() {
    Text(stringResource(R.string.resend_otp))
}

/**
 * Keyed to isSending rather than isLoading, matching the send button's enabled rule.
 */
@Composable
private fun SendSmsButtonLabel(state: TwoFactorUiState) {
    if (state.isSending) ButtonSpinner() else Text(stringResource(R.string.auth_send_recovery_sms))
}
