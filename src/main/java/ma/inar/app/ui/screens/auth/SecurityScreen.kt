/*
 * Shows and edits the account's security settings on one scrolling page: sign-in methods, two-step
 * verification with its backup codes, and signed-in sessions. Everything shown comes from the view
 * model's flows (UI state, minimum password length, session state). Taps either call the view
 * model directly or first set a local flag or pending item that opens a confirmation dialog, and
 * that dialog then calls the view model. Effects close the screen when the session ends, close the
 * password dialog when a change succeeds, and turn each one-shot message into a snackbar that is
 * consumed after it disappears. Dialogs for identity proof and for new backup codes are driven by
 * view-model state, not by local flags.
 */
package ma.inar.app.ui.screens.auth

import android.content.ClipData
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import kotlinx.coroutines.launch
import ma.inar.app.R
import ma.inar.app.auth.AuthError
import ma.inar.app.auth.AuthMethodsRepository
import ma.inar.app.auth.AuthSession
import ma.inar.app.auth.SessionState
import ma.inar.app.data.remote.dto.ActiveSession
import ma.inar.app.data.remote.dto.LinkedCredential
import ma.inar.app.ui.components.timeAgoLabel

/**
 * The account's security: sign-in methods (password change, disconnecting a provider or the
 * phone), the second factor (its method, the authenticator app and the backup codes) and the
 * signed-in sessions. Changes to the second factor may first ask for proof of identity.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SecurityScreen(
    onBack: () -> Unit = {},
    onSetupTotp: () -> Unit = {},
    onAttachPhone: () -> Unit = {},
    viewModel: SecurityViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    // Can be null. The password dialog then falls back to
    // AuthMethodsRepository.DEFAULT_PASSWORD_MIN_LENGTH.
    val minLength by viewModel.passwordMinLength.collectAsState()
    val sessionState by viewModel.sessionState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // These three flags use rememberSaveable, so an open dialog stays open across a configuration
    // change.
    var showPasswordDialog by rememberSaveable { mutableStateOf(false) }
    var showRegenerateDialog by rememberSaveable { mutableStateOf(false) }
    var showRevokeOthersDialog by rememberSaveable { mutableStateOf(false) }
    // The pending credential and session use plain remember, so their confirmation dialogs are
    // dropped when the activity is recreated.
    var credentialToDisconnect by remember { mutableStateOf<LinkedCredential?>(null) }
    var sessionToRevoke by remember { mutableStateOf<ActiveSession?>(null) }

    // Coming back (e.g. from the authenticator setup) reloads the page.
    LifecycleResumeEffect(Unit) {
        // This runs on every ON_RESUME, including the first one after the screen appears. The Unit
        // key keeps recomposition from restarting it.
        viewModel.onResumed()
        // The effect API requires a pause/dispose block; there is nothing to undo here.
        onPauseOrDispose { }
    }

    // Revoking this device's own session signs it out: there is nothing left to show here.
    LaunchedEffect(sessionState) {
        // The key is the session state, so this runs on first composition and on every change. If
        // the state is already SignedOut, the screen leaves at once.
        if (sessionState is SessionState.SignedOut) onBack()
    }

    // A successful change closes the password dialog.
    LaunchedEffect(state.passwordChanged) {
        // This does the same thing as the dialog's own dismiss path (flag off, then
        // clearPasswordDialog), so both ways of closing leave the view model in the same state.
        if (state.passwordChanged) {
            showPasswordDialog = false
            viewModel.clearPasswordDialog()
        }
    }

    // Resolved during composition, shown by the effect, then consumed once the snackbar is gone.
    val messageText = state.message?.let { securityMessageText(it) }
    // showSnackbar suspends until the snackbar is gone, and only then is the message consumed. If
    // state.message changes first, this run is cancelled and the new key starts a fresh one, so
    // the old message is never consumed by this run. A null message does nothing.
    LaunchedEffect(state.message) {
        if (messageText != null) {
            snackbarHostState.showSnackbar(messageText)
            viewModel.consumeMessage()
        }
    }

    // The whole body is one vertically scrolling column inside the scaffold's padding, with extra
    // space at the bottom.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.auth_security)) },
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
                .padding(bottom = 24.dp),
        ) {
            // The thin bar appears above the content whenever an action is running. Content stays
            // visible underneath it.
            if (state.isWorking) LinearProgressIndicator(Modifier.fillMaxWidth())

            // The big spinner appears only while loading before any credential exists. A reload
            // with data already present keeps the old lists on screen.
            if (state.isLoading && state.credentials.isEmpty()) {
                Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            // A load error sits alongside whatever data is already present. Retry calls load
            // again.
            state.loadError?.let { error ->
                Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    AuthErrorText(error)
                    TextButton(onClick = viewModel::load) { Text(stringResource(R.string.auth_retry)) }
                }
            }

            // ── Sign-in methods ─────────────────────────────────────────────────────
            SectionTitle(stringResource(R.string.auth_sign_in_methods))
            // Rows are disabled while an action runs. Disconnect only records the credential; the
            // confirmation dialog further down does the actual call.
            state.credentials.forEach { credential ->
                CredentialRow(
                    credential = credential,
                    enabled = !state.isWorking,
                    onChangePassword = { showPasswordDialog = true },
                    onDisconnect = { credentialToDisconnect = credential },
                )
            }
            // This is hidden while loading, so the offer does not flash before credentials arrive.
            // It is also hidden once any credential is a phone.
            if (!state.isLoading && state.credentials.none { it.isPhone }) {
                TextButton(
                    onClick = onAttachPhone,
                    modifier = Modifier.padding(horizontal = 8.dp),
                ) { Text(stringResource(R.string.auth_add_phone)) }
            }
            HorizontalDivider(Modifier.padding(vertical = 8.dp))

            // ── Two-step verification ───────────────────────────────────────────────
            SectionTitle(stringResource(R.string.auth_two_factor))
            // Status line and the label above the chips both switch on twoFaEnabled.
            Column(Modifier.padding(horizontal = 16.dp)) {
                Text(
                    stringResource(if (state.twoFaEnabled) R.string.auth_2fa_status_on else R.string.auth_2fa_status_off),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    stringResource(if (state.twoFaEnabled) R.string.auth_preferred_2fa_method else R.string.auth_enable_2fa),
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.padding(top = 8.dp),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per method, in a fixed order: email, SMS, authenticator app.
                    listOf(
                        AuthSession.METHOD_EMAIL to R.string.auth_2fa_method_email,
                        AuthSession.METHOD_SMS to R.string.auth_2fa_method_sms,
                        AuthSession.METHOD_TOTP to R.string.auth_2fa_method_totp,
                    ).forEach { (method, labelRes) ->
                        val selected = state.twoFaEnabled && state.twoFaMethod == method
                        // While 2FA is off, no chip is selected, so tapping any chip calls
                        // setTwoFaMethod. Tapping the selected chip does nothing. Chips are also
                        // locked while an identity-proof form is open (state.proof not null), so a
                        // second change cannot start during one.
                        FilterChip(
                            selected = selected,
                            onClick = { if (!selected) viewModel.setTwoFaMethod(method) },
                            enabled = !state.isWorking && state.proof == null,
                            label = { Text(stringResource(labelRes)) },
                        )
                    }
                }
                // This is true only when 2FA is on and the method is TOTP. A stored TOTP method
                // with 2FA off counts as false.
                val usesTotp = state.twoFaEnabled && state.twoFaMethod == AuthSession.METHOD_TOTP
                // The label reads "replace" when TOTP is in use and "set up" otherwise. Either way
                // it navigates out, and the resume effect reloads on return.
                TextButton(onClick = onSetupTotp, enabled = !state.isWorking) {
                    Text(stringResource(if (usesTotp) R.string.auth_replace_authenticator else R.string.auth_totp_setup))
                }

                // Backup codes only exist alongside an authenticator app.
                if (usesTotp) {
                    Text(
                        stringResource(R.string.auth_backup_codes_title),
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                    // A null count shows the "unknown" text instead of a number.
                    Text(
                        state.backupCodeCount?.let { stringResource(R.string.auth_backup_codes_remaining, it) }
                            ?: stringResource(R.string.auth_backup_codes_unknown),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The warning comes from the state's backupCodesLow flag; no threshold is
                    // computed here.
                    if (state.backupCodesLow) {
                        Text(
                            stringResource(R.string.auth_backup_codes_low),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                    // This only opens the confirmation; regenerating happens when that dialog is
                    // confirmed.
                    OutlinedButton(
                        onClick = { showRegenerateDialog = true },
                        enabled = !state.isWorking && state.proof == null,
                        modifier = Modifier.padding(top = 8.dp),
                    ) { Text(stringResource(R.string.auth_regenerate_backup_codes)) }
                }
            }
            HorizontalDivider(Modifier.padding(vertical = 8.dp))

            // ── Sessions ────────────────────────────────────────────────────────────
            SectionTitle(stringResource(R.string.auth_sessions))
            // Each row's Revoke stores the session for confirmation. Revoking this device's own
            // session ends in SignedOut and closes the screen through the effect above.
            state.sessions.forEach { session ->
                SessionRow(
                    session = session,
                    enabled = !state.isWorking,
                    onRevoke = { sessionToRevoke = session },
                )
            }
            // Revoke-all is offered only when the state reports other sessions. Otherwise the
            // empty text shows, but only once loading is done; while loading, neither is shown.
            if (state.hasOtherSessions) {
                OutlinedButton(
                    onClick = { showRevokeOthersDialog = true },
                    enabled = !state.isWorking,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                ) { Text(stringResource(R.string.auth_revoke_all_sessions)) }
            } else if (!state.isLoading) {
                Text(
                    stringResource(R.string.auth_no_sessions),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
        }
    }

    // onEdit clears the server's error only when one is set, so typing does not call the view
    // model on every keystroke.
    if (showPasswordDialog) {
        ChangePasswordDialog(
            state = state,
            minLength = minLength ?: AuthMethodsRepository.DEFAULT_PASSWORD_MIN_LENGTH,
            onSubmit = viewModel::changePassword,
            onEdit = { if (state.passwordError != null) viewModel.clearPasswordError() },
            onDismiss = {
                showPasswordDialog = false
                viewModel.clearPasswordDialog()
            },
        )
    }

    // Phone and social credentials share this dialog, and only the strings differ. The pending
    // value is cleared before calling disconnect, so the dialog closes at once, not when the call
    // finishes.
    credentialToDisconnect?.let { credential ->
        ConfirmDialog(
            title = stringResource(if (credential.isPhone) R.string.auth_remove_phone_title else R.string.auth_disconnect_title),
            body = stringResource(if (credential.isPhone) R.string.auth_remove_phone_body else R.string.auth_disconnect_body),
            confirmLabel = stringResource(if (credential.isPhone) R.string.auth_remove else R.string.auth_disconnect),
            onConfirm = {
                credentialToDisconnect = null
                viewModel.disconnect(credential)
            },
            onDismiss = { credentialToDisconnect = null },
        )
    }

    // The title names the device, falling back to the unknown-device text. The dialog has no body
    // text.
    sessionToRevoke?.let { session ->
        ConfirmDialog(
            title = stringResource(R.string.auth_revoke_session_of, sessionName(session)),
            body = null,
            confirmLabel = stringResource(R.string.auth_revoke),
            onConfirm = {
                sessionToRevoke = null
                viewModel.revokeSession(session.sessionId)
            },
            onDismiss = { sessionToRevoke = null },
        )
    }

    // Revoke-all confirmation. The flag is cleared before the call, like the other confirmations.
    if (showRevokeOthersDialog) {
        ConfirmDialog(
            title = stringResource(R.string.auth_revoke_all_sessions),
            body = stringResource(R.string.auth_revoke_others_body),
            confirmLabel = stringResource(R.string.auth_revoke),
            onConfirm = {
                showRevokeOthersDialog = false
                viewModel.revokeOtherSessions()
            },
            onDismiss = { showRevokeOthersDialog = false },
        )
    }

    // Confirming clears the flag and asks the view model to regenerate. The new codes come back
    // through state.newBackupCodes.
    if (showRegenerateDialog) {
        ConfirmDialog(
            title = stringResource(R.string.auth_regenerate_backup_codes),
            body = stringResource(R.string.auth_regenerate_warning),
            confirmLabel = stringResource(R.string.auth_regenerate),
            onConfirm = {
                showRegenerateDialog = false
                viewModel.regenerateBackupCodes()
            },
            onDismiss = { showRegenerateDialog = false },
        )
    }

    // The fresh backup codes are shown once, until the user says they are saved.
    state.newBackupCodes?.let { codes ->
        NewBackupCodesDialog(codes = codes, onDone = viewModel::dismissNewBackupCodes)
    }

    // The form lives in view-model state, not in a local flag. This dialog therefore stays until
    // the view model clears state.proof, whether after submitting or dismissing.
    state.proof?.let { form ->
        IdentityProofDialog(
            form = form,
            onSubmit = viewModel::submitProof,
            onDismiss = viewModel::dismissProof,
        )
    }
}

/**
 * Maps each message to its text. The when has no else branch, so it must cover every
 * SecurityMessage case to compile. For example, OtherSessionsRevoked with failed = 2 gives the
 * partial text, and failed = 0 gives the all-revoked text.
 */
@Composable
private fun securityMessageText(message: SecurityMessage): String = when (message) {
    is SecurityMessage.PasswordChanged -> stringResource(
        if (message.otherSessionsSignedOut) R.string.auth_password_changed_sessions else R.string.auth_password_changed
    )
    SecurityMessage.CodesRegenerated -> stringResource(R.string.auth_backup_codes_regenerated)
    SecurityMessage.MethodUpdated -> stringResource(R.string.auth_2fa_method_updated)
    is SecurityMessage.Disconnected -> stringResource(R.string.auth_provider_disconnected)
    SecurityMessage.SessionRevoked -> stringResource(R.string.auth_session_revoked)
    SecurityMessage.PhoneRemoved -> stringResource(R.string.auth_phone_removed)
    is SecurityMessage.OtherSessionsRevoked -> stringResource(
        if (message.failed > 0) R.string.auth_sessions_revoked_partial else R.string.auth_all_sessions_revoked
    )
    is SecurityMessage.Failed -> stringResource(message.error.messageRes)
}

/**
 * Section heading in primary colour, indented to line up with the list rows.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}

/** One linked sign-in method, with its action: change the password, or disconnect it. */
@Composable
private fun CredentialRow(
    credential: LinkedCredential,
    enabled: Boolean,
    onChangePassword: () -> Unit,
    onDisconnect: () -> Unit,
) {
    // Password and phone get fixed names. Others use provider, or else type with
    // TYPE_SOCIAL_PREFIX removed; removePrefix leaves type unchanged if it does not start with the
    // prefix.
    val title = when {
        credential.isPassword -> stringResource(R.string.auth_method_email_password)
        credential.isPhone -> stringResource(R.string.auth_method_phone)
        else -> providerName(credential.provider ?: credential.type.removePrefix(LinkedCredential.TYPE_SOCIAL_PREFIX))
    }
    // The detail line is the first non-null of email, phone and providerEmail, plus the first ten
    // characters of linkedAt (the whole string if shorter). Parts are joined with " · ". If both
    // parts are absent it is empty, and the row gets no supporting line.
    val detail = listOfNotNull(
        credential.email ?: credential.phone ?: credential.providerEmail,
        credential.linkedAt?.let { stringResource(R.string.auth_linked_on, it.take(10)) },
    ).joinToString(" · ")
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = if (detail.isNotEmpty()) {
            { Text(detail) }
        } else null,
        leadingContent = {
            Icon(
                when {
                    // Icon follows the same password / phone / other split as the title.
                    credential.isPassword -> Icons.Filled.Email
                    credential.isPhone -> Icons.Filled.Phone
                    else -> Icons.Filled.Key
                },
                contentDescription = null,
            )
        },
        trailingContent = {
            Column(horizontalAlignment = Alignment.End) {
                // Only the password credential can change its password. It never gets a disconnect
                // button, even when it is not the last method.
                if (credential.isPassword) {
                    TextButton(onClick = onChangePassword, enabled = enabled) {
                        Text(stringResource(R.string.auth_change_password))
                    }
                }
                // The only way left to sign in cannot be removed.
                if (credential.isLastMethod) {
                    // The last method shows a note in place of any remove button.
                    Text(
                        stringResource(R.string.auth_only_method),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else if (!credential.isPassword) {
                    TextButton(onClick = onDisconnect, enabled = enabled) {
                        Text(stringResource(if (credential.isPhone) R.string.auth_remove else R.string.auth_disconnect))
                    }
                }
            }
        },
    )
}

/**
 * Apple gets its own string, and a blank name gets the generic one. Any other name keeps its text
 * with only the first character upper-cased, e.g. "github" becomes "Github".
 */
@Composable
private fun providerName(provider: String): String = when {
    provider == AuthMethodsRepository.APPLE -> stringResource(R.string.auth_provider_apple)
    provider.isBlank() -> stringResource(R.string.auth_provider_other)
    else -> provider.replaceFirstChar { it.uppercase() }
}

/**
 * A null or blank device name falls back to the unknown-device string. Both the row and the revoke
 * dialog use this.
 */
@Composable
private fun sessionName(session: ActiveSession): String =
    session.deviceName?.takeIf { it.isNotBlank() } ?: stringResource(R.string.auth_unknown_device)

/** One signed-in session; this device's own is marked as such. */
@Composable
private fun SessionRow(session: ActiveSession, enabled: Boolean, onRevoke: () -> Unit) {
    // Both parts are optional, and an empty result drops the supporting line. The current device
    // gets the "this device" label ahead of its last-active time.
    val detail = listOfNotNull(
        stringResource(R.string.auth_this_device).takeIf { session.isCurrent },
        session.lastActiveAt?.let { stringResource(R.string.auth_last_active, timeAgoLabel(it)) },
    ).joinToString(" · ")
    // Every session, including this device's own, gets a Revoke button.
    ListItem(
        headlineContent = { Text(sessionName(session)) },
        supportingContent = if (detail.isNotEmpty()) {
            { Text(detail) }
        } else null,
        leadingContent = { Icon(Icons.Filled.Devices, contentDescription = null) },
        trailingContent = {
            TextButton(onClick = onRevoke, enabled = enabled) { Text(stringResource(R.string.auth_revoke)) }
        },
    )
}

/**
 * A null body leaves the dialog's text slot empty. Tapping outside and Cancel both call onDismiss.
 */
@Composable
private fun ConfirmDialog(
    title: String,
    body: String?,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The confirm and cancel buttons are always enabled. Callers clear their own pending state
    // inside onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = body?.let { { Text(it) } },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.auth_cancel)) } },
    )
}

/**
 * Current, new and confirmed password. The server's refusal shows inline; a lockout disables the
 * form and counts down.
 */
@Composable
private fun ChangePasswordDialog(
    state: SecurityUiState,
    minLength: Int,
    onSubmit: (current: String, new: String) -> Unit,
    onEdit: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The three fields survive rotation. They are lost when the dialog leaves composition, so
    // reopening it starts empty.
    var current by rememberSaveable { mutableStateOf("") }
    var newPassword by rememberSaveable { mutableStateOf("") }
    var confirm by rememberSaveable { mutableStateOf("") }
    // Seconds left until passwordLockedUntilMs, as given by rememberSecondsUntil. Any value above
    // zero locks the form.
    val lockSeconds = rememberSecondsUntil(state.passwordLockedUntilMs)
    val locked = lockSeconds > 0
    // A mismatch is flagged only once something is typed into the confirm field.
    val mismatch = confirm.isNotEmpty() && confirm != newPassword
    // Save needs a non-empty current password, confirm equal to the new one, and
    // AuthViewModel.passwordLength(new) of at least minLength. For example, a length of 7 against
    // a minimum of 8 keeps Save disabled even when both fields match.
    val canSubmit = !state.isWorking && !locked && current.isNotEmpty() &&
        AuthViewModel.passwordLength(newPassword) >= minLength && confirm == newPassword
    // The wrong current password belongs to its field; any other refusal of the new one to the
    // new-password field, and the rest under the form.
    val error = state.passwordError
    // Only PASSWORD_INCORRECT goes under the current-password field.
    val currentError = error?.takeIf { it == AuthError.PASSWORD_INCORRECT }
    // Policy, breached and reused refusals go under the new-password field, with text from
    // passwordFieldErrorText.
    val newError = error?.takeIf {
        it == AuthError.PASSWORD_POLICY || it == AuthError.PASSWORD_BREACHED || it == AuthError.PASSWORD_REUSED
    }
    // Everything else goes under the form, except ACCOUNT_LOCKED, which appears in none of the
    // three places. Lock text depends only on passwordLockedUntilMs.
    val otherError = error?.takeIf { it != currentError && it != newError && it != AuthError.ACCOUNT_LOCKED }

    // While a request runs, tapping outside does nothing and Cancel is disabled, so the dialog
    // cannot close mid-request.
    AlertDialog(
        onDismissRequest = { if (!state.isWorking) onDismiss() },
        title = { Text(stringResource(R.string.auth_change_password)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                PasswordField(
                    value = current,
                    onValueChange = { current = it; onEdit() },
                    label = stringResource(R.string.auth_current_password),
                    enabled = !state.isWorking && !locked,
                    supportingText = currentError?.let { stringResource(it.messageRes) },
                    imeAction = ImeAction.Next,
                )
                Spacer(Modifier.height(8.dp))
                PasswordField(
                    value = newPassword,
                    onValueChange = { newPassword = it; onEdit() },
                    label = stringResource(R.string.auth_new_password),
                    enabled = !state.isWorking && !locked,
                    supportingText = newError?.let { passwordFieldErrorText(it, minLength) },
                    imeAction = ImeAction.Next,
                )
                // The strength indicator gets the same minLength that gates Save.
                PasswordStrength(password = newPassword, minLength = minLength, modifier = Modifier.padding(top = 8.dp))
                Spacer(Modifier.height(8.dp))
                // Mismatch text here is computed locally and never comes from the server.
                PasswordField(
                    value = confirm,
                    onValueChange = { confirm = it },
                    label = stringResource(R.string.auth_confirm_password),
                    enabled = !state.isWorking && !locked,
                    supportingText = if (mismatch) stringResource(AuthError.PASSWORDS_MISMATCH.messageRes) else null,
                    onImeAction = { if (canSubmit) onSubmit(current, newPassword) },
                )
                AuthErrorText(otherError, Modifier.padding(top = 4.dp))
                // The polite live region makes screen readers announce the countdown as it
                // changes.
                if (locked) {
                    Text(
                        text = stringResource(R.string.auth_locked_until, formatWait(lockSeconds)),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSubmit(current, newPassword) }, enabled = canSubmit) {
                // Save sends the current and new password; confirm is checked only locally.
                Text(stringResource(R.string.auth_save))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !state.isWorking) { Text(stringResource(R.string.auth_cancel)) }
        },
    )
}

/** The regenerated backup codes, shown this once, with a way to copy them. */
@Composable
private fun NewBackupCodesDialog(codes: List<String>, onDone: () -> Unit) {
    // setClipEntry suspends, so the copy runs in a coroutine from this composition's scope.
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    // The dialog has no dismiss button. It stays for as long as state.newBackupCodes is non-null,
    // and onDone asks the view model to dismiss them.
    AlertDialog(
        // Only the explicit button closes it, so the codes are not lost to a stray tap.
        onDismissRequest = {},
        title = { Text(stringResource(R.string.auth_backup_codes_title)) },
        text = {
            Column {
                Text(stringResource(R.string.auth_backup_codes_save_warning), style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(12.dp))
                SelectionContainer {
                    Column {
                        // Codes appear one per line in monospace, inside a SelectionContainer, so
                        // they can also be selected by hand.
                        codes.forEach { Text(it, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.titleMedium) }
                    }
                }
                TextButton(onClick = {
                    scope.launch {
                        // Copies all codes as plain text, one per line, under the clip label
                        // "backup codes".
                        clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("backup codes", codes.joinToString("\n"))))
                    }
                }) { Text(stringResource(R.string.auth_copy_codes)) }
            }
        },
        confirmButton = { Button(onClick = onDone) { Text(stringResource(R.string.auth_i_saved_codes)) } },
    )
}
