package ma.inar.app.ui.screens.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import ma.inar.app.R

/**
 * Upper bound on the length of the code field.
 */
private const val MAX_CODE_INPUT = 20

/**
 * Collects the proof of identity for an action. Defaults to password when the user can
 * use one and falls back to the one-time code otherwise; if both are offered, a toggle
 * link switches between them. Local values and the editing flag survive recreation via
 * saveable state. The caller passes the action's [ProofFormState] and [onSubmit]; the
 * dialog maps the entered value to a proof and checks it via [ProofFlow] before submitting.
 */
@Composable
fun IdentityProofDialog(
    form: ProofFormState,
    onSubmit: (IdentityProof) -> Unit,
    onDismiss: () -> Unit
) {
    val offersPassword = ProofMethod.PASSWORD in form.methods
    val offersCode = ProofMethod.CODE in form.methods
    // Start on the password when one is offered, otherwise on the code.
    var useCode by rememberSaveable(offersPassword, offersCode) { mutableStateOf(!offersPassword) }
    var password by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    // Whether the user has typed or switched the proof method since the submitting
    // state, error or lockout last changed; any change of those resets it.
    var edited by rememberSaveable(form.isSubmitting, form.error, form.lockedUntilMs) {
        mutableStateOf(false)
    }
    // Derived from the same clock read the message selection uses, so a field can
    // never unlock while the live message still reports a lockout.
    val lockSeconds = rememberSecondsUntil(form.lockedUntilMs)
    val locked = lockSeconds > 0

    val method = if (useCode) ProofMethod.CODE else ProofMethod.PASSWORD
    // Only the active method's value is sent. The other field keeps its text, so switching back
    // restores it.
    val enteredProof = if (useCode) IdentityProof(code = code) else IdentityProof(password = password)
    val canSubmit = !form.isSubmitting && ProofFlow.isSendable(enteredProof, locked)

    // The check inside repeats canSubmit because this callback also serves the keyboard action of
    // both fields, which the button's enabled flag does not cover. The keys make it capture the
    // current proof.
    val onSubmitClick = remember(canSubmit, onSubmit, enteredProof) {
        {
            if (canSubmit) onSubmit(enteredProof)
        }
    }
    // Back/tap-outside closes the dialog unless the action is already in flight.
    val guardedDismiss = remember(form, onDismiss) {
        { if (!form.isSubmitting) onDismiss() }
    }
    // Gets the same locked value as canSubmit, so the shown messages and the submit state agree.
    val messages = ProofFlow.messages(form, method, edited, locked)

    AlertDialog(
        onDismissRequest = guardedDismiss,
        confirmButton = {
            TextButton(onClick = onSubmitClick, enabled = canSubmit) {
                SubmitLabel(busy = form.isSubmitting, labelRes = R.string.auth_confirm)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !form.isSubmitting) {
                Text(stringResource(R.string.auth_cancel))
            }
        },
        title = { Text(stringResource(R.string.auth_proof_title)) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    text = stringResource(
                        if (useCode) R.string.auth_proof_body_code else R.string.auth_proof_body_password
                    ),
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.height(12.dp))
                if (useCode) {
                    // The code is always laid out left to right.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        CodeProofContent(
                            form = form,
                            messages = messages,
                            onSubmit = onSubmitClick,
                            code = code,
                            onCodeChange = {
                                code = it.take(MAX_CODE_INPUT)
                                edited = true
                            }
                        )
                    }
                } else {
                    PasswordField(
                        value = password,
                        onValueChange = {
                            password = it
                            edited = true
                        },
                        label = stringResource(R.string.auth_current_password),
                        enabled = !form.isSubmitting,
                        supportingText = messages.field?.let { stringResource(it.messageRes) },
                        onImeAction = onSubmitClick
                    )
                }
                AuthErrorText(
                    error = messages.general,
                    modifier = Modifier.padding(top = 4.dp)
                )
                if (messages.locked) {
                    // A polite live region lets screen readers announce the wait text without
                    // interrupting other speech.
                    Text(
                        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                        text = stringResource(
                            R.string.auth_locked_until,
                            formatWait(lockSeconds)
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }
                // Shown only on the code view of forms that accept nothing but a code.
                if (useCode && form.acceptsOnlyCode) {
                    Text(
                        text = stringResource(R.string.auth_proof_no_code_help),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
                // The toggle appears only when both methods are offered. Otherwise useCode keeps
                // its initial value, so a form offering neither method starts and stays on the
                // code.
                if (offersPassword && offersCode) {
                    TextButton(
                        onClick = {
                            useCode = !useCode
                            edited = true
                        },
                        modifier = Modifier.heightIn(min = 48.dp),
                        enabled = !form.isSubmitting
                    ) {
                        Text(
                            stringResource(
                                if (useCode) R.string.auth_proof_use_password
                                else R.string.auth_proof_use_code
                            )
                        )
                    }
                }
            }
        }
    )
}

/**
 * The code view of the proof dialog: an authenticator code or a backup code, with the code
 * field's own error under it. The keyboard action submits.
 */
@Composable
private fun CodeProofContent(
    form: ProofFormState,
    messages: ProofMessages,
    onSubmit: () -> Unit,
    code: String,
    onCodeChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = code,
        onValueChange = onCodeChange,
        label = { Text(stringResource(R.string.auth_proof_code_label)) },
        enabled = !form.isSubmitting,
        isError = messages.field != null,
        supportingText = messages.field?.let { { Text(stringResource(it.messageRes)) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Characters,
            autoCorrectEnabled = false,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { onSubmit() }),
    )
}

/** The confirm button's label, or a spinner while [busy]. */
@Composable
private fun SubmitLabel(busy: Boolean, labelRes: Int) {
    if (busy) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
    } else {
        Text(stringResource(labelRes))
    }
}
