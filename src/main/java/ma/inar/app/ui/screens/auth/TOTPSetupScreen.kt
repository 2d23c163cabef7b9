/*
 * Renders whatever step TotpSetupViewModel.uiState reports and sends every action back to that
 * view model. The step, the loading flag, errors, the secret, the QR bytes, the backup codes and
 * the identity-proof form therefore all live in the view model. Only two values are kept here: the
 * typed code and the leave-warning flag, both held in rememberSaveable so they survive a
 * configuration change. The system back gesture and the toolbar arrow follow the same rule through
 * onBackupStep. The identity-proof dialog and the leave warning are drawn over the Scaffold
 * whenever their state is set, and small private composables keep the text styles of every step
 * alike.
 */
package ma.inar.app.ui.screens.auth

import android.content.ClipData
import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch
import ma.inar.app.R

/**
 * The authenticator-app enrolment wizard: intro, QR code (with the key for manual entry), code
 * confirmation, then the one-time backup codes. Leaving from the backup codes asks first, since
 * they are never shown again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TOTPSetupScreen(
    onBack: () -> Unit = {},
    onDone: () -> Unit = {},
    viewModel: TotpSetupViewModel = hiltViewModel(),
) {
    // Collected as Compose state, so each new uiState recomposes the wizard and the when below
    // picks which step to draw.
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val clipboard = LocalClipboard.current
    // Tied to this composition, so a copy or snackbar still running is cancelled when the screen
    // leaves; LocalClipboard's setClipEntry suspends, which is why both copy buttons launch here.
    val scope = rememberCoroutineScope()
    // Kept on the screen, not in the view model; confirm only receives it when the verify button
    // or CodeInput's onDone fires.
    var code by rememberSaveable { mutableStateOf("") }
    // A MutableState holder rather than a delegated var, so the same holder can be handed to
    // TOTPSetupBackButton, which sets it.
    val showLeaveWarning = rememberSaveable { mutableStateOf(false) }
    val onBackupStep = state.step == TotpSetupUiState.Step.BACKUP_CODES
    // Resolved during composition because stringResource is composable and cannot be called inside
    // the launched copy coroutines.
    val copiedText = stringResource(R.string.auth_copied)

    // A wrong code empties the field for the next try.
    NewSignalEffect(state.wrongCodeSignal) { code = "" }

    // Intercepts every system back while this screen is composed. On the backup-codes step it only
    // raises the warning; on every other step it calls onBack straight away.
    BackHandler {
        if (onBackupStep) showLeaveWarning.value = true else onBack()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.auth_totp_setup)) },
                navigationIcon = { TOTPSetupBackButton(onBackupStep, onBack, showLeaveWarning) },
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
        ) {
            // ordinal is zero-based, hence the + 1: the first declared step reads as 1 of
            // entries.size, and adding a Step entry changes the total shown on every step.
            Text(
                text = stringResource(R.string.auth_step_format, state.step.ordinal + 1, TotpSetupUiState.Step.entries.size),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(12.dp))
            when (state.step) {
                TotpSetupUiState.Step.INTRO -> {
                    Title(stringResource(R.string.auth_totp_intro_title))
                    Body(stringResource(R.string.auth_totp_intro_body))
                    AuthErrorText(state.error, Modifier.padding(top = 12.dp), TextAlign.Center)
                    Spacer(Modifier.height(24.dp))
                    // After a failed start the same button retries it.
                    Button(
                        onClick = beginAction(viewModel),
                        enabled = !state.isLoading && state.proof == null,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    ) {
                        // Besides isLoading, a pending proof form also disables this button, so
                        // begin cannot run again while IdentityProofDialog is open; the spinner
                        // replaces the label only while loading.
                        if (state.isLoading) {
                            ButtonSpinner()
                        } else {
                            // The label switches to retry whenever state.error is set, but the
                            // action stays begin either way.
                            Text(stringResource(if (state.error != null) R.string.auth_retry else R.string.auth_continue))
                        }
                    }
                }
                TotpSetupUiState.Step.QR -> {
                    // The warning about replacing an existing authenticator appears only on this
                    // step, before the new secret is confirmed.
                    if (state.replacesExisting) {
                        Body(stringResource(R.string.auth_totp_replaces_existing), isWarning = true)
                        Spacer(Modifier.height(12.dp))
                    }
                    Body(stringResource(R.string.auth_scan_qr))
                    Spacer(Modifier.height(16.dp))
                    // Keyed on qrPng, so the PNG is decoded once per new byte array rather than on
                    // every recomposition. An empty array skips decoding, and decodeByteArray
                    // returns null for bytes it cannot read, so both cases fall to the warning
                    // below.
                    val qr = remember(state.qrPng) {
                        state.qrPng.takeIf { it.isNotEmpty() }
                            ?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                            ?.asImageBitmap()
                    }
                    if (qr != null) {
                        Image(
                            bitmap = qr,
                            contentDescription = stringResource(R.string.auth_qr_code_description),
                            modifier = Modifier.size(220.dp),
                        )
                    } else {
                        Body(stringResource(R.string.auth_qr_unavailable), isWarning = true)
                    }
                    Spacer(Modifier.height(16.dp))
                    Body(stringResource(R.string.auth_manual_entry))
                    Text(
                        text = stringResource(R.string.auth_secret_key),
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                    // Grouped in fours only for reading: a secret ABCDEFGHIJ shows as ABCD EFGH
                    // IJ. The copy button below puts the raw state.secret on the clipboard, with
                    // no spaces.
                    SelectionContainer {
                        Text(
                            text = state.secret.chunked(4).joinToString(" "),
                            style = MaterialTheme.typography.titleMedium,
                            fontFamily = FontFamily.Monospace,
                            textAlign = TextAlign.Center,
                        )
                    }
                    TextButton(
                        onClick = {
                            scope.launch {
                                // The snackbar appears only after setClipEntry has returned,
                                // inside the same coroutine.
                                clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("totp", state.secret)))
                                showCopiedMessage(snackbarHostState, copiedText)
                            }
                        },
                    ) { Text(stringResource(R.string.auth_copy_secret)) }
                    Spacer(Modifier.height(16.dp))
                    // Moves to the confirm step; any code typed on an earlier visit is still in
                    // code, since only wrongCodeSignal clears it.
                    Button(
                        onClick = goToConfirmAction(viewModel),
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    ) { Text(stringResource(R.string.auth_continue)) }
                }
                TotpSetupUiState.Step.CONFIRM -> {
                    Body(stringResource(R.string.auth_enter_code))
                    Spacer(Modifier.height(16.dp))
                    // Locked once expired, so no code is typed for a setup that can no longer be
                    // confirmed; isError follows any error in state, not just a wrong code.
                    CodeInput(
                        value = code,
                        onValueChange = { code = it },
                        onDone = confirmAction(viewModel),
                        label = stringResource(R.string.auth_code_field_label),
                        enabled = !state.isLoading && !state.expired,
                        isError = state.error != null,
                    )
                    AuthErrorText(state.error, Modifier.padding(top = 8.dp), TextAlign.Center)
                    Spacer(Modifier.height(16.dp))
                    if (state.expired) {
                        // The setup can no longer be confirmed: start over with a fresh secret.
                        Button(
                            onClick = beginAction(viewModel),
                            enabled = !state.isLoading,
                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        ) { Text(stringResource(R.string.auth_start_over)) }
                    } else {
                        // Needs exactly six characters: with five typed the button stays disabled.
                        // The CodeInput onDone path goes through confirmAction and is not
                        // length-checked here.
                        Button(
                            onClick = { viewModel.confirm(code) },
                            enabled = code.length == 6 && !state.isLoading,
                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        ) {
                            if (state.isLoading) ButtonSpinner() else Text(stringResource(R.string.auth_verify_code))
                        }
                        // Disabled while a check runs, so the step cannot change under a pending
                        // confirm.
                        TextButton(onClick = backToQrAction(viewModel), enabled = !state.isLoading) {
                            Text(stringResource(R.string.auth_back_to_qr))
                        }
                    }
                }
                TotpSetupUiState.Step.BACKUP_CODES -> {
                    Title(stringResource(R.string.auth_backup_codes_title))
                    Body(stringResource(R.string.auth_backup_codes_save_warning), isWarning = true)
                    Spacer(Modifier.height(16.dp))
                    SelectionContainer {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // One monospace line per code, in the order the view model lists them;
                            // SelectionContainer also lets them be selected by hand.
                            state.backupCodes.forEach {
                                Text(it, style = MaterialTheme.typography.titleMedium, fontFamily = FontFamily.Monospace)
                            }
                        }
                    }
                    OutlinedButton(
                        onClick = {
                            scope.launch {
                                // Joined with newlines, so three codes paste as three lines, the
                                // same layout as on screen.
                                clipboard.setClipEntry(
                                    ClipEntry(ClipData.newPlainText("backup codes", state.backupCodes.joinToString("\n")))
                                )
                                showCopiedMessage(snackbarHostState, copiedText)
                            }
                        },
                        modifier = Modifier.padding(top = 16.dp),
                    ) { Text(stringResource(R.string.auth_copy_codes)) }
                    Spacer(Modifier.height(16.dp))
                    // Calls onDone directly, with no leave warning: pressing this button is taken
                    // as the user saying the codes are saved.
                    Button(
                        onClick = onDone,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    ) { Text(stringResource(R.string.auth_i_saved_codes)) }
                }
            }
        }
    }

    // The server wants proof of identity before it hands out a new secret.
    state.proof?.let { form ->
        IdentityProofDialog(
            form = form,
            onSubmit = viewModel::submitProof,
            onDismiss = viewModel::dismissProof,
        )
    }

    // Drawn after the Scaffold so it sits on top. Tapping outside or cancel only clears the flag;
    // leave clears it first and then calls onBack.
    if (showLeaveWarning.value) {
        AlertDialog(
            onDismissRequest = { showLeaveWarning.value = false },
            text = { Text(stringResource(R.string.auth_backup_codes_leave_warning)) },
            confirmButton = {
                TextButton(onClick = {
                    showLeaveWarning.value = false
                    onBack()
                }) { Text(stringResource(R.string.auth_leave_anyway)) }
            },
            dismissButton = {
                TextButton(onClick = { showLeaveWarning.value = false }) {
                    Text(stringResource(R.string.auth_cancel))
                }
            },
        )
    }
}

/**
 * Adds its own 8 dp gap below, so callers place no spacer after a title.
 */
@Composable
private fun Title(text: String) {
    Text(text, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
    Spacer(Modifier.height(8.dp))
}

/**
 * Warnings use the theme's error colour; all other body text is muted with onSurfaceVariant and
 * centred like the rest of the column.
 */
@Composable
private fun Body(text: String, isWarning: Boolean = false) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodyMedium,
        color = if (isWarning) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
    )
}

/**
 * At 20 dp in onPrimary, it fits and stays visible inside a filled Button with a 48 dp minimum
 * height.
 */
@Composable
private fun ButtonSpinner() {
    CircularProgressIndicator(
        modifier = Modifier.size(20.dp),
        strokeWidth = 2.dp,
        color = MaterialTheme.colorScheme.onPrimary,
    )
}

/**
 * Applies the same rule as the BackHandler in TOTPSetupScreen. It takes the MutableState itself so
 * it can set the flag that screen owns.
 */
@Composable
private fun TOTPSetupBackButton(
    onBackupStep: Boolean,
    onBack: () -> Unit,
    showLeaveWarning: MutableState<Boolean>,
) {
    // While onBackupStep is true, a tap only raises the leave warning; onBack is not called from
    // this button.
    IconButton(
        onClick = {
            if (onBackupStep) showLeaveWarning.value = true else onBack()
        },
    ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
}

/**
 * Bound reference, so it always targets this viewModel instance.
 */
private fun backToQrAction(viewModel: TotpSetupViewModel): () -> Unit = viewModel::backToQr

/**
 * Bound reference; the String argument passes straight to viewModel.confirm.
 */
private fun confirmAction(viewModel: TotpSetupViewModel): (String) -> Unit = viewModel::confirm

/**
 * Bound reference, so it always targets this viewModel instance.
 */
private fun goToConfirmAction(viewModel: TotpSetupViewModel): () -> Unit = viewModel::goToConfirm

/** Method reference to [TotpSetupViewModel.begin]. */
private fun beginAction(viewModel: TotpSetupViewModel): () -> Unit = viewModel::begin

/**
 * Shared by both copy buttons, and both call it inside scope.launch, so its wait for the snackbar
 * never holds up the click handler.
 */
private suspend fun showCopiedMessage(
    snackbarHostState: SnackbarHostState,
    message: String,
) {
    // Suspends until the snackbar is dismissed or times out.
    snackbarHostState.showSnackbar(message)
}
