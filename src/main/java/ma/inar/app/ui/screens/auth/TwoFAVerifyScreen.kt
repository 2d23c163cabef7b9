package ma.inar.app.ui.screens.auth

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.offset
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ma.inar.app.R
import kotlin.math.roundToInt
import ma.inar.app.auth.AuthSession

/**
 * 2FA code entry screen. `method` is the initial hint handed to
 * [TwoFactorViewModel.start]; sent-code methods (`sms`, `email`) get
 * resend controls, TOTP gets a countdown bar.
 *
 * When the session is over, the code input and the recovery flow are
 * replaced by the error message and a "Back to login" action.
 *
 * A successful verify ([AuthResult.Authenticated]) calls [onSuccess]. A
 * wrong code clears the field, shakes it and refocuses it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TwoFAVerifyScreen(
    method: String,
    onBack: () -> Unit = {},
    onSuccess: () -> Unit = {},
    onBackToLogin: () -> Unit = {},
    viewModel: TwoFactorViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val authResult by viewModel.authResult.collectAsState()
    // Plain remember, unlike showRecovery: the typed code is lost when the activity is recreated
    // and the field starts empty.
    val code = remember { mutableStateOf("") }
    var showRecovery by rememberSaveable { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val shake = remember { Animatable(0f) }

    LaunchedEffect(method) {
        // Runs again if method changes, restarting the flow with the new hint.
        viewModel.start(method)
    }

    // Back abandons the pending 2FA session before leaving, the same way
    // as the top bar's back button.
    BackHandler {
        viewModel.abandon()
        onBack()
    }

    // Success path only — a failure is rendered from uiState.error on the
    // same screen, not a navigation event.
    LaunchedEffect(authResult) {
        if (authResult is AuthResult.Authenticated) {
            // Clear before navigating so the retained Authenticated value cannot call onSuccess a
            // second time when this effect runs again.
            viewModel.clearAuthResult()
            onSuccess()
        }
    }

    val isTotp = state.method == AuthSession.METHOD_TOTP
    // TOTP shows the field at once; sms and email show it only after a code has been sent. An over
    // session never shows it.
    val fieldShown = !state.sessionOver && (isTotp || state.codeSent)

    // Focus the code field whenever it (re-)appears.
    LaunchedEffect(fieldShown) {
        if (fieldShown) focusRequester.requestFocus()
    }

    // A wrong code clears the field, plays one shake animation, and puts
    // focus straight back in — keyed on the signal, so every new wrong
    // code replays it even when the error text is unchanged.
    NewSignalEffect(state.wrongCodeSignal) {
        code.value = ""
        // Horizontal shake that settles back at rest
        shake.animateTo(
            0f,
            animationSpec = keyframes {
                // The offsets are whole pixels after roundToInt, so the field swings at most 16
                // px. It ends back at 0 at 300 ms, the animateTo target.
                durationMillis = 300
                -16f at 50
                16f at 100
                -12f at 150
                12f at 200
                -6f at 250
            },
        )
        // Refocus only while the field is on screen; otherwise the requester has no field to move
        // focus to.
        if (fieldShown) focusRequester.requestFocus()
    }

    LaunchedEffect(state.sessionOver) {
        // Once the session is over the recovery sheet is closed too, leaving only the way back to
        // login.
        if (state.sessionOver) showRecovery = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.auth_2fa_title)) },
                navigationIcon = {
                    // Minimum 48 dp touch target
                    IconButton(
                        onClick = {
                            viewModel.abandon()
                            onBack()
                        },
                        modifier = Modifier.defaultMinSize(minWidth = 48.dp, minHeight = 48.dp),
                    ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.detail_back)) }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (state.sessionOver) {
                // Session is over: only the error and a way back to login
                AuthErrorText(state.error, textAlign = TextAlign.Center)
                Spacer(Modifier.height(24.dp))
                Button(
                    onClick = {
                        viewModel.abandon()
                        onBackToLogin()
                    },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) { Text(stringResource(R.string.auth_back_to_login)) }
            } else {
                // Before a code is sent, the subtitle prompts for sending. Any method other than
                // sms or totp gets the email wording.
                val subtitle = if (isTotp) stringResource(R.string.auth_2fa_subtitle) else when {
                    !state.codeSent -> stringResource(if (state.method == AuthSession.METHOD_SMS) R.string.auth_2fa_send_code_sms else R.string.auth_2fa_send_code_email)
                    state.method == AuthSession.METHOD_SMS -> stringResource(R.string.auth_2fa_code_sent_sms)
                    else -> stringResource(R.string.auth_2fa_code_sent_email)
                }
                // Status line is announced politely as it changes,
                // without moving focus.
                Text(subtitle, modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite }, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
                Spacer(Modifier.height(24.dp))

                if (fieldShown) {
                    // Any edit clears the shown error, so the field and the message below stop
                    // flagging the old wrong code as soon as the user types.
                    CodeInput(
                        value = code.value,
                        onValueChange = {
                            code.value = it
                            if (state.error != null) viewModel.clearErrors()
                        },
                        onDone = { viewModel.verify(it) },
                        label = stringResource(R.string.auth_code_field_label),
                        enabled = !state.isLoading,
                        // Same error source as the AuthErrorText below
                        isError = state.error != null,
                        modifier = Modifier.offset { IntOffset(shake.value.roundToInt(), 0) },
                        focusRequester = focusRequester,
                    )
                    if (isTotp) {
                        Spacer(Modifier.height(16.dp))
                        // The countdown bar is shown only for TOTP, next to the field.
                        TotpCountdownBar()
                    }
                } else if (state.isSending) {
                    // The spinner appears only while the first code is being sent and the field is
                    // not shown yet.
                    CircularProgressIndicator()
                }

                // Inline error below the field
                AuthErrorText(state.error, modifier = Modifier.padding(top = 12.dp), textAlign = TextAlign.Center)

                if (fieldShown) {
                    Spacer(Modifier.height(16.dp))
                    // Enabled only at exactly 6 characters; this is the manual path alongside
                    // CodeInput's onDone.
                    Button(onClick = { viewModel.verify(code.value) }, enabled = code.value.length == TwoFactorViewModel.CODE_LENGTH && !state.isLoading, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                        VerifyButtonContent(state)
                    }
                }

                if (!isTotp) {
                    Spacer(Modifier.height(16.dp))
                    // The resend button appears again only when the countdown reaches 0.
                    if (state.resendCountdown > 0) {
                        // Live countdown in place of the resend button
                        // until a new code may be requested
                        Text(stringResource(R.string.auth_resend_in, state.resendCountdown), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    } else {
                        // Clear the field before requesting a new code, so digits typed for the
                        // previous code are not submitted against the new one.
                        OutlinedButton(onClick = { code.value = ""; viewModel.sendCode() }, enabled = !state.isSending && !state.isLoading, modifier = Modifier.heightIn(min = 48.dp)) {
                            ResendButtonContent(state)
                        }
                    }
                }

                Spacer(Modifier.height(24.dp))

                // After repeated misses the recovery option is offered
                // prominently, and the trouble message is announced
                // through a polite live region
                if (state.failedAttempts >= TwoFactorViewModel.RECOVERY_HINT_AFTER) {
                    Text(
                        stringResource(R.string.auth_having_trouble),
                        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(8.dp))
                    Button({ showRecovery = true }, Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text(stringResource(R.string.auth_recovery_options)) }
                } else {
                    TextButton(
                        onClick = { showRecovery = true },
                        modifier = Modifier.heightIn(min = 48.dp),
                    ) { Text(stringResource(R.string.auth_recovery_options)) }
                }
            }
        }
    }

    if (showRecovery) {
        // The sheet reads the same state.error as the main screen. Dismissing it clears errors so
        // a recovery error does not remain under the code field.
        RecoveryBottomSheet(
            state = state,
            onDismiss = {
                showRecovery = false
                viewModel.clearErrors()
            },
            onClearError = viewModel::clearErrors,
            onBackupCode = viewModel::verifyBackupCode,
            onSendSmsRecovery = viewModel::sendSmsRecovery,
            onVerifySmsRecovery = viewModel::verifySmsRecovery,
        )
    }
}

/** Seconds left in the current 30-second TOTP time step (1–30). */
private fun totpSecondsLeft(): Int = 30 - ((System.currentTimeMillis() / 1000) % 30).toInt()

/**
 * Drains once per 30-second TOTP time step and recolors by urgency.
 * Only a countdown; it does not generate codes.
 */
@Composable
private fun TotpCountdownBar() {
    // Seconds remaining in the current 30 s window, re-read every second
    // so the bar keeps draining between recompositions.
    var remaining by remember { mutableIntStateOf(totpSecondsLeft()) }
    LaunchedEffect(Unit) {
        while (isActive) {
            // Re-read from the clock each tick rather than decremented, so the bar stays aligned
            // with the real 30 s step. At epoch second 1000, 1000 % 30 = 10, leaving 20.
            remaining = totpSecondsLeft()
            delay(1000)
        }
    }
    val color = when {
        // 16–30 s left is green, 6–15 s is amber, and 1–5 s is red.
        remaining > 15 -> Color(0xFF388E3C)
        remaining > 5 -> Color(0xFFFBC02D)
        else -> Color(0xFFD32F2F)
    }
    LinearProgressIndicator(
        progress = { remaining.toFloat() / 30f },
        modifier = Modifier.fillMaxWidth().height(6.dp),
        color = color,
        trackColor = MaterialTheme.colorScheme.surfaceVariant,
    )
}

/** The verify button's content: a spinner while a code is being checked. */
@Composable
private fun VerifyButtonContent(state: TwoFactorUiState) {
    if (state.isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            strokeWidth = 2.dp,
            color = MaterialTheme.colorScheme.onPrimary,
        )
    } else {
        Text(stringResource(R.string.auth_verify_code))
    }
}

/** The resend button's content: a spinner while a code is being sent. */
@Composable
private fun ResendButtonContent(state: TwoFactorUiState) {
    if (state.isSending) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
    } else {
        Text(stringResource(if (state.codeSent) R.string.resend_otp else R.string.auth_send_code))
    }
}
