/*
 * Draws the e-mail verification screen from two AuthViewModel flows: verifyEmailState picks the
 * body to show, and authResult decides when the screen is left. Entry starts a check of the link
 * token. A NeedsPassword state turns the body into a password form, which calls verifyEmail again
 * with the same token plus the password. Navigation happens in an effect that reacts to
 * authResult, not in click handlers, so a sign-in finished by the link alone or by the password
 * leaves through the same code.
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
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.auth.AuthError

/**
 * Opens the e-mail verification link [token]. The link is checked on entry; when the service
 * wants the password as well, a password form is shown for the same token. A verified sign-in
 * calls [onVerified], a required second factor [onNeeds2FA].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VerifyEmailScreen(
    token: String,
    onVerified: () -> Unit = {},
    onNeeds2FA: (method: String) -> Unit = {},
    onBack: () -> Unit = {},
    viewModel: AuthViewModel = hiltViewModel(),
) {
    // Which body the column draws; every branch of the when below reads it.
    val state by viewModel.verifyEmailState.collectAsState()
    // Set by the view model when a verification ends in a sign-in step. Only the effect below
    // reads it; the layout does not.
    val authResult by viewModel.authResult.collectAsState()
    // Kept through configuration changes by rememberSaveable, so a half-typed password survives
    // rotation. It leaves the screen only together with the token, through verifyEmail.
    var password by rememberSaveable { mutableStateOf("") }

    // The view model ignores a second call for the same link, so a recomposition does not verify
    // twice.
    LaunchedEffect(token) { viewModel.verifyEmail(token) }

    // Restarts each time authResult changes. Authenticated and NewSocialUser both count as
    // verified, and TwoFARequired passes on its method string. Any other value, including a
    // cleared one, does nothing.
    LaunchedEffect(authResult) {
        when (val result = authResult) {
            is AuthResult.Authenticated, is AuthResult.NewSocialUser -> {
                // clearAuthResult runs before the callback, so the view model has taken the result
                // before this screen may leave composition.
                viewModel.clearAuthResult()
                onVerified()
            }
            is AuthResult.TwoFARequired -> {
                viewModel.clearAuthResult()
                onNeeds2FA(result.method)
            }
            else -> Unit
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.auth_verify_email)) },
                navigationIcon = { BackNavigationIcon(onBack) },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Each state draws its own body. s is the smart-cast value, which lets the
            // NeedsPassword and Unreachable branches read their fields.
            when (val s = state) {
                VerifyEmailState.Verifying -> {
                    // Stays until the view model moves the state on; the back arrow is the only
                    // way out from here.
                    CircularProgressIndicator()
                    Spacer(Modifier.height(16.dp))
                    StatusText(stringResource(R.string.auth_verifying_email))
                }
                is VerifyEmailState.NeedsPassword -> {
                    // Seconds left until lockedUntilMs, as returned by rememberSecondsUntil; zero
                    // or less means no lock. For a lock 90 s ahead, lockSeconds is 90 and locked
                    // is true, so the field and button are disabled and the countdown line shows
                    // formatWait(90).
                    val lockSeconds = rememberSecondsUntil(s.lockedUntilMs)
                    val locked = lockSeconds > 0
                    // One rule for both ways to submit. The button and the keyboard action below
                    // each check it, so the IME action does nothing while submitting, while
                    // locked, or with an empty password.
                    val canSubmit = !s.submitting && !locked && password.isNotEmpty()
                    StatusText(stringResource(R.string.auth_verify_password_prompt))
                    Spacer(Modifier.height(16.dp))
                    PasswordField(
                        value = password,
                        onValueChange = { password = it },
                        label = stringResource(R.string.auth_password),
                        enabled = !s.submitting && !locked,
                        // A lockout is told by the countdown below, not as a field error.
                        supportingText = s.error?.takeIf { it != AuthError.ACCOUNT_LOCKED }
                            ?.let { stringResource(it.messageRes) },
                        onImeAction = { if (canSubmit) viewModel.verifyEmail(token, password) },
                    )
                    // For ACCOUNT_LOCKED this countdown takes the place of the field error. Its
                    // polite live region lets a screen reader announce each change.
                    if (locked) {
                        Text(
                            text = stringResource(R.string.auth_locked_until, formatWait(lockSeconds)),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error,
                            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                    // Sends the same token with the typed password. The reply comes back as a new
                    // state or as authResult, not as a return value.
                    Button(
                        onClick = { viewModel.verifyEmail(token, password) },
                        enabled = canSubmit,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    ) {
                        // While submitting, a small spinner takes the label's place, and the 48 dp
                        // minimum height keeps the button from shrinking.
                        if (s.submitting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                strokeWidth = 2.dp,
                                color = MaterialTheme.colorScheme.onPrimary,
                            )
                        } else {
                            Text(stringResource(R.string.auth_verify_email))
                        }
                    }
                }
                // The link was used before. onBack is the only way on, and its label points to the
                // login screen.
                VerifyEmailState.AlreadyVerified -> {
                    StatusText(stringResource(R.string.auth_email_already_verified))
                    Spacer(Modifier.height(24.dp))
                    Button(onClick = onBack, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                        Text(stringResource(R.string.auth_go_to_login))
                    }
                }
                // The two states share one layout; only the message differs, chosen by comparing s
                // with Expired.
                VerifyEmailState.Expired, VerifyEmailState.Invalid -> {
                    StatusText(
                        stringResource(
                            if (s == VerifyEmailState.Expired) R.string.auth_verification_expired
                            else R.string.auth_link_invalid
                        ),
                        isError = true,
                    )
                    Spacer(Modifier.height(24.dp))
                    Button(onClick = onBack, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) {
                        Text(stringResource(R.string.auth_back_to_login))
                    }
                }
                is VerifyEmailState.Unreachable -> {
                    // The text comes from the error's messageRes, so each AuthError kind keeps its
                    // own wording.
                    StatusText(stringResource(s.error.messageRes), isError = true)
                    Spacer(Modifier.height(24.dp))
                    // The view model forgot the token after this failure, so the same link can
                    // be tried again.
                    Button(
                        onClick = { viewModel.verifyEmail(token) },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    ) { Text(stringResource(R.string.auth_retry)) }
                    // Leaving instead of retrying uses the same onBack as the other end states.
                    TextButton(onClick = onBack) { Text(stringResource(R.string.auth_back_to_login)) }
                }
            }
        }
    }
}

/** A centred status line, announced politely as it changes. */
@Composable
private fun StatusText(text: String, isError: Boolean = false) {
    // isError changes only the colour. The polite live region makes each new status, whether
    // progress, result or error, heard without moving focus.
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
        textAlign = TextAlign.Center,
        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
    )
}
