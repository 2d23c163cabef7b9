package ma.inar.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import ma.inar.app.R
import ma.inar.app.auth.AuthError
import ma.inar.app.ui.components.InarWordmark

// Building blocks shared by the sign-in screens.

/** Length of every one-time code the auth screens take (OTP, 2FA, SMS recovery). */
private const val CODE_LENGTH = 6

/** The brand wordmark over a screen's [subtitle]. */
@Composable
fun AuthHeader(
    subtitle: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        InarWordmark()
        Text(
            text = subtitle,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 16.dp),
        )
    }
}

/** The top bar's back arrow. */
@Composable
fun BackNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.detail_back))
    }
}

/** An auth error in the error colour; nothing at all when [error] is null. */
@Composable
fun AuthErrorText(
    error: AuthError?,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
) {
    if (error == null) return
    // Announced politely when it appears, without moving focus.
    Text(
        text = stringResource(error.messageRes),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
        textAlign = textAlign,
        modifier = modifier.semantics { liveRegion = LiveRegionMode.Polite },
    )
}

/**
 * A six-digit code field. Only digits are kept (any script, folded to ASCII), at most six; the
 * sixth digit hands the code to [onDone], as does the keyboard's Done action.
 */
@Composable
fun CodeInput(
    value: String,
    onValueChange: (String) -> Unit,
    onDone: (String) -> Unit,
    label: String,
    enabled: Boolean = true,
    isError: Boolean = false,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = { input ->
            val digits = input.filter(Char::isDigit)
                .map { Character.getNumericValue(it).digitToChar() }
                .joinToString("")
                .take(CODE_LENGTH)
            if (digits == value) return@OutlinedTextField
            onValueChange(digits)
            if (digits.length == CODE_LENGTH) onDone(digits)
        },
        label = { Text(label) },
        enabled = enabled,
        isError = isError,
        singleLine = true,
        textStyle = MaterialTheme.typography.headlineSmall.copy(textAlign = TextAlign.Center),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone(value) }),
        modifier = modifier
            .fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
    )
}

/**
 * A password field with a show/hide toggle. [supportingText] is shown under it, in the error
 * colour.
 */
@Composable
fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    supportingText: String? = null,
    imeAction: ImeAction = ImeAction.Done,
    onImeAction: () -> Unit = {},
) {
    var visible by rememberSaveable { mutableStateOf(false) }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        enabled = enabled,
        isError = supportingText != null,
        supportingText = supportingText?.let { { Text(it) } },
        singleLine = true,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            IconButton(onClick = { visible = !visible }) {
                Icon(
                    if (visible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                    contentDescription = stringResource(
                        if (visible) R.string.auth_hide_password else R.string.auth_show_password
                    ),
                )
            }
        },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Password,
            imeAction = imeAction,
            autoCorrectEnabled = false,
        ),
        keyboardActions = KeyboardActions(onAny = { onImeAction() }),
        modifier = modifier.fillMaxWidth(),
    )
}

/** The text for a password field error; a policy refusal names the minimum length. */
@Composable
fun passwordFieldErrorText(error: AuthError, minLength: Int): String =
    if (error == AuthError.PASSWORD_POLICY) {
        stringResource(error.messageRes) + " " + stringResource(R.string.min_chars, minLength)
    } else {
        stringResource(error.messageRes)
    }

/** A live strength meter for [password], from [AuthViewModel.passwordStrength]. */
@Composable
fun PasswordStrength(
    password: String,
    minLength: Int,
    modifier: Modifier = Modifier,
) {
    // Nothing typed yet: no meter.
    if (password.isEmpty()) return
    val score = AuthViewModel.passwordStrength(password, minLength)
    val (labelRes, color) = when (score) {
        0 -> R.string.auth_strength_too_short to MaterialTheme.colorScheme.error
        1 -> R.string.auth_strength_weak to MaterialTheme.colorScheme.error
        2 -> R.string.auth_strength_fair to Color(0xFFFBC02D)
        3 -> R.string.auth_strength_good to Color(0xFF388E3C)
        else -> R.string.auth_strength_strong to Color(0xFF388E3C)
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LinearProgressIndicator(
            progress = { score / 4f },
            modifier = Modifier.weight(1f).height(6.dp),
            color = color,
            trackColor = MaterialTheme.colorScheme.surfaceVariant,
        )
        Text(
            text = stringResource(labelRes),
            style = MaterialTheme.typography.labelMedium,
            color = color,
            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
        )
    }
}

/** The reset button's content: a spinner while [submitting], else its label. */
@Composable
fun SubmitContent(submitting: Boolean) {
    if (submitting) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            strokeWidth = 2.dp,
            color = MaterialTheme.colorScheme.onPrimary,
        )
    } else {
        Text(stringResource(R.string.auth_reset_password))
    }
}

/**
 * Runs [onSignal] each time [signal] moves on from the value it had when first composed; the
 * first composition itself runs nothing.
 */
@Composable
fun NewSignalEffect(signal: Int, onSignal: suspend CoroutineScope.() -> Unit) {
    val current by rememberUpdatedState(onSignal)
    var seen by rememberSaveable { mutableIntStateOf(signal) }
    LaunchedEffect(signal) {
        if (signal != seen) {
            seen = signal
            current()
        }
    }
}

/** A Moroccan phone field: the +212 prefix is fixed, [value] holds the national digits. */
@Composable
fun PhoneNumberField(
    value: String,
    onChange: (String) -> Unit,
    enabled: Boolean = true,
    isError: Boolean = false,
    onDone: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(AuthViewModel.nationalPhoneDigits(it)) },
        label = { Text(stringResource(R.string.phone_number)) },
        prefix = { Text("+212 ") },
        enabled = enabled,
        isError = isError,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        modifier = modifier.fillMaxWidth(),
    )
}

/** Whole seconds left until [untilMs] (epoch millis), re-read from the clock every second. */
@Composable
fun rememberSecondsUntil(untilMs: Long): Int {
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(untilMs) {
        now = System.currentTimeMillis()
        while (untilMs > now) {
            delay(1000)
            now = System.currentTimeMillis()
        }
    }
    // Rounded up, so the last partial second still reads as 1.
    return ((untilMs - now + 999) / 1000).coerceAtLeast(0).toInt()
}

/** A wait of [seconds] as minutes and seconds, e.g. 125 → "2:05". */
fun formatWait(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)
