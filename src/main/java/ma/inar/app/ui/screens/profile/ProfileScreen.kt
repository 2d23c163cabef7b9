/*
 * Shows and edits the signed-in citizen's profile from ProfileViewModel.uiState. The name and
 * language are edited in local copies seeded from state.user, and Save sends both to
 * updateProfile. Success and error messages come in the state as string resources; each is shown
 * once in a snackbar and then cleared with clearSuccess or clearError. Deletion goes through a
 * confirmation dialog to deleteAccount, and the screen calls onMain once state.accountDeleted is
 * true. While the first load runs with no user yet, only a spinner is shown.
 */
package ma.inar.app.ui.screens.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.rounded.History
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.ui.screens.auth.BackNavigationIcon
import ma.inar.app.ui.theme.SafeGreen
import ma.inar.app.ui.util.APP_LANGUAGES

/**
 * The signed-in citizen's profile: who they are, their safety mark, their name and preferred
 * language (saved on the service), the way to their alert history, and account deletion. A
 * deleted account leaves for the main screen, signed out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    onBack: () -> Unit = {},
    onAlerts: () -> Unit = {},
    onMain: () -> Unit = {},
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    // The State object is kept as well as its delegated value so it can be handed as-is to
    // DeleteAccountButtonContent.
    val stateHolder = viewModel.uiState.collectAsState()
    val state by stateHolder
    val snackbarHostState = remember { SnackbarHostState() }
    // Saveable, so an open confirmation dialog stays open across configuration changes.
    var showDeleteDialog by rememberSaveable { mutableStateOf(false) }

    val user = state.user
    // The fields start from the loaded profile and are re-seeded when it changes (e.g. after a
    // save), keyed on the saved values.
    var name by rememberSaveable(user?.name) { mutableStateOf(user?.name.orEmpty()) }
    // This field and name above are keyed on the saved values. For example, after saving "fr" the
    // user's language becomes "fr", the key changes, and the chip selection is re-seeded from it.
    // An unsaved pick survives recomposition as long as the saved value stays the same. A null
    // language selects no chip.
    var language by rememberSaveable(user?.language) { mutableStateOf(user?.language) }

    // The effect also runs at first composition, when the flag is false, so the flag is checked
    // again inside.
    LaunchedEffect(state.accountDeleted) {
        if (state.accountDeleted) onMain()
    }

    // stringResource is composable, so the text is resolved during composition and captured by the
    // effect. showSnackbar suspends until the snackbar is dismissed or times out, so clearSuccess
    // runs only after that. A new message changes the key, which cancels this effect and starts
    // one for the new message.
    val successText = state.successMessage?.let { stringResource(it) }
    LaunchedEffect(state.successMessage) {
        if (successText != null) {
            snackbarHostState.showSnackbar(successText)
            viewModel.clearSuccess()
        }
    }
    // Errors follow the same path as successes, using the message resource carried by the error
    // and clearing it with clearError.
    val errorText = state.error?.let { stringResource(it.messageRes) }
    LaunchedEffect(state.error) {
        if (errorText != null) {
            snackbarHostState.showSnackbar(errorText)
            viewModel.clearError()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.profile)) },
                navigationIcon = { BackNavigationIcon(onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        if (state.isLoading && user == null) {
            // The spinner replaces the whole form only while nothing has been loaded. Later loads,
            // with a user present, keep the form on screen.
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // Returning here means the fields are never drawn empty before the first profile
            // arrives.
            return@Scaffold
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // Who is signed in.
            user?.let { u ->
                Text(
                    text = u.name?.takeIf { it.isNotBlank() } ?: u.email ?: u.phone.orEmpty(),
                    style = MaterialTheme.typography.headlineSmall,
                )
                // The headline above uses a non-blank name, then the email, then the phone, then
                // an empty string. Email and phone each get a line only when set. So with a blank
                // name, no email and a phone set, the phone shows both as the headline and below
                // it.
                listOfNotNull(u.email, u.phone).forEach {
                    Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }

            // isSafe is nullable, and both null and false hide the card.
            if (state.isSafe == true) {
                Card(
                    colors = CardDefaults.cardColors(containerColor = SafeGreen.copy(alpha = 0.12f)),
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                ) {
                    ListItem(
                        headlineContent = { Text(stringResource(R.string.profile_you_are_safe)) },
                        leadingContent = { Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = SafeGreen) },
                    )
                }
            }

            Text(
                text = stringResource(R.string.profile_edit),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.padding(top = 20.dp, bottom = 8.dp),
            )
            // The field is disabled during a save so the user cannot edit the value while it is
            // being sent.
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text(stringResource(R.string.profile_name)) },
                singleLine = true,
                enabled = !state.isSaving,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Done),
                modifier = Modifier.fillMaxWidth(),
            )
            Text(
                text = stringResource(R.string.profile_language),
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each APP_LANGUAGES entry gives a code and its label. Tapping a chip changes only
                // the local selection; nothing is sent until Save.
                APP_LANGUAGES.forEach { (code, label) ->
                    FilterChip(
                        selected = language == code,
                        onClick = { language = code },
                        enabled = !state.isSaving,
                        label = { Text(label) },
                    )
                }
            }
            // Sends the current local name and language, which may be null, and needs a loaded
            // user.
            Button(
                onClick = { viewModel.updateProfile(name, language) },
                enabled = !state.isSaving && user != null,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(top = 12.dp),
            ) {
                // The spinner takes the label's place while saving, and the minimum height keeps
                // the button the same size.
                if (state.isSaving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                } else {
                    Text(stringResource(R.string.auth_save))
                }
            }

            HorizontalDivider(Modifier.padding(vertical = 16.dp))
            // The whole row is clickable and leads to the history screen through onAlerts.
            ListItem(
                headlineContent = { Text(stringResource(R.string.alert_history)) },
                leadingContent = { Icon(Icons.Rounded.History, contentDescription = null) },
                trailingContent = { Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onAlerts),
            )
            HorizontalDivider(Modifier.padding(vertical = 16.dp))

            // Disabled while a deletion is running, so the dialog cannot be reopened to delete
            // twice.
            Button(
                onClick = { showDeleteDialog = true },
                enabled = !state.isDeletingAccount,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer,
                ),
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) {
                // The button content gets the state holder and reads the deletion state itself.
                DeleteAccountButtonContent(stateHolder)
            }
            Spacer(Modifier.height(8.dp))
        }
    }

    // The dialog sits outside the Scaffold content, so it is drawn over whatever branch is
    // showing.
    if (showDeleteDialog) {
        // Tapping outside or pressing back closes the dialog the same way Cancel does. Confirm
        // closes the dialog before calling deleteAccount.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text(stringResource(R.string.delete_account)) },
            text = { Text(stringResource(R.string.confirm_delete_account)) },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    viewModel.deleteAccount()
                }) { Text(stringResource(R.string.delete_account)) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text(stringResource(R.string.auth_cancel)) }
            },
        )
    }
}
