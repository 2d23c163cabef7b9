/*
 * Renders the registration form and checks the email, password and confirmation fields on the
 * device before sending them through AuthViewModel.register. The view model supplies authResult,
 * isLoading, formError, fieldErrors and passwordMinLength as flows. Field errors from the view
 * model take precedence over local checks and move focus to the field they name. A form error is
 * shown once as a snackbar, and then clearError is called. Typing into email or password also
 * calls clearError, but only while field errors are present.
 */
package ma.inar.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.auth.AuthError

// The register form. When authResult emits VerifyEmailPending {email}, the
// result is cleared so it doesn't re-fire and the email is handed to onRegistered.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    onBack: () -> Unit = {},
    onRegistered: (String) -> Unit = {},
    viewModel: AuthViewModel = hiltViewModel(),
) {
    // Each flow is collected as Compose state, so every new emission recomposes the screen with
    // the latest value.
    val authResult by viewModel.authResult.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val formError by viewModel.formError.collectAsState()
    val fieldErrors by viewModel.fieldErrors.collectAsState()

    // rememberSaveable keeps the typed text across configuration changes such as rotation.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var confirm by rememberSaveable { mutableStateOf("") }
    // Client-side errors only show once a field has been focused and then left.
    var emailFocused by remember { mutableStateOf(false) }
    // The focused flags use plain remember and reset when the activity is recreated, but the
    // blurred flags are saveable. An error the user has already revealed stays visible after
    // rotation.
    var emailBlurred by rememberSaveable { mutableStateOf(false) }
    var confirmFocused by remember { mutableStateOf(false) }
    var confirmBlurred by rememberSaveable { mutableStateOf(false) }

    // These requesters let the fieldErrors effect below move focus to the field the view model
    // rejected.
    val emailFocusRequester = remember { FocusRequester() }
    val passwordFocusRequester = remember { FocusRequester() }

    val snackbarHostState = remember { SnackbarHostState() }

    // Validation is recomputed on every recomposition from the current text. For example, if
    // passwordLength reports 7 and minLength is 8, passwordValid is false and canSubmit is false.
    val emailValid = AuthViewModel.isValidEmail(email)
    val minLength by viewModel.passwordMinLength.collectAsState()
    val passwordValid = AuthViewModel.passwordLength(password) >= minLength
    val passwordsMatch = confirm == password
    // The confirm.isNotEmpty check is needed because passwordsMatch alone is true when both
    // password and confirm are empty.
    val canSubmit = !isLoading && emailValid && passwordValid && confirm.isNotEmpty() && passwordsMatch

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadAuthMethods() }

    LaunchedEffect(authResult) {
        // The delegated state is copied into a local val so the `is` check can smart-cast it. A
        // delegated property cannot be smart-cast.
        val result = authResult
        if (result is AuthResult.VerifyEmailPending) {
            viewModel.clearAuthResult()
            onRegistered(result.email)
        }
    }

    // stringResource is composable, so it cannot be called inside LaunchedEffect. The message is
    // resolved here, and the effect captures it when it starts.
    val errorMessage = formError?.let { stringResource(it.messageRes) }
    LaunchedEffect(formError) {
        errorMessage?.let {
            // showSnackbar suspends until the snackbar is dismissed, so clearError runs only
            // afterwards. If formError changes first, the effect restarts and the old call is
            // cancelled before clearError runs.
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    LaunchedEffect(fieldErrors) {
        // The branches are tested in order. If both email and password have errors, only the email
        // field receives focus.
        when {
            fieldErrors.containsKey(AuthViewModel.FIELD_EMAIL) -> emailFocusRequester.requestFocus()
            fieldErrors.containsKey(AuthViewModel.FIELD_PASSWORD) -> passwordFocusRequester.requestFocus()
        }
    }

    // A server-side email error wins through the elvis operator. The local INVALID_EMAIL error
    // appears only after the field has been left while it holds non-empty invalid text, for
    // example "a@".
    val emailFieldError = fieldErrors[AuthViewModel.FIELD_EMAIL] ?: if (emailBlurred && email.isNotEmpty() && !emailValid) AuthError.INVALID_EMAIL else null
    val passwordFieldError = fieldErrors[AuthViewModel.FIELD_PASSWORD]
    // The confirm field has no view-model error key, so its only error is a local mismatch. It
    // shows only after the field has been left while it holds non-empty text.
    val confirmFieldError = if (confirmBlurred && confirm.isNotEmpty() && !passwordsMatch) AuthError.PASSWORDS_MISMATCH else null

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // This content description is a hard-coded literal, not a string resource.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(vertical = 4.dp),
        ) {
            AuthHeader(
                subtitle = stringResource(R.string.auth_register_title),
                modifier = Modifier.padding(bottom = 20.dp),
            )

            Column(modifier = Modifier.padding(horizontal = 24.dp)) {
                OutlinedTextField(
                    value = email,
                    onValueChange = {
                        email = it
                        if (fieldErrors.isNotEmpty()) viewModel.clearError()
                    },
                    label = { Text("Email") },
                    isError = emailFieldError != null,
                    supportingText = emailFieldError?.let {
                        {
                            // The supportingText lambda is built only when an error exists.
                            // Otherwise it is null and no supporting text is shown.
                            Text(text = stringResource(it.messageRes))
                        }
                    },
                    singleLine = true,
                    enabled = !isLoading,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(emailFocusRequester)
                        .onFocusChanged { focus ->
                            when {
                                focus.isFocused -> emailFocused = true
                                // onFocusChanged also fires when the field is first attached,
                                // while it is unfocused. The emailFocused guard stops that first
                                // callback from marking the field as blurred.
                                emailFocused -> emailBlurred = true
                            }
                        },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Next,
                        autoCorrectEnabled = false,
                    ),
                )

                Spacer(Modifier.height(12.dp))

                PasswordField(
                    value = password,
                    onValueChange = {
                        password = it
                        if (fieldErrors.isNotEmpty()) viewModel.clearError()
                    },
                    label = stringResource(R.string.auth_password),
                    modifier = Modifier.focusRequester(passwordFocusRequester),
                    enabled = !isLoading,
                    supportingText = passwordFieldError?.let { passwordFieldErrorText(it, minLength) },
                    imeAction = ImeAction.Next,
                )

                PasswordStrength(
                    password = password,
                    minLength = minLength,
                    modifier = Modifier.padding(top = 8.dp),
                )

                Spacer(Modifier.height(12.dp))

                PasswordField(
                    value = confirm,
                    onValueChange = { confirm = it },
                    label = stringResource(R.string.auth_confirm_password),
                    supportingText = confirmFieldError?.let { stringResource(it.messageRes) },
                    modifier = Modifier.onFocusChanged { focus ->
                        when {
                            focus.isFocused -> confirmFocused = true
                            // This uses the same guard as the email field, so the first unfocused
                            // callback does not count as leaving the field.
                            confirmFocused -> confirmBlurred = true
                        }
                    },
                    enabled = !isLoading,
                    onImeAction = {
                        if (canSubmit) viewModel.register(email, password)
                    },
                )

                Spacer(Modifier.height(24.dp))

                Button(
                    onClick = { viewModel.register(email, password) },
                    enabled = canSubmit,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                ) {
                    // The spinner replaces the label while loading, and the button is disabled at
                    // the same time through canSubmit.
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.onPrimary,
                        )
                    } else {
                        Text("Register")
                    }
                }

                Spacer(Modifier.height(16.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.auth_already_have_account),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Log In reuses onBack, so it returns to the previous screen rather than
                    // navigating to a new one.
                    TextButton(onClick = onBack) {
                        Text("Log In")
                    }
                }
            }
        }
    }
}
