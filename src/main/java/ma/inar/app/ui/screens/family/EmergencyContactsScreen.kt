/*
 * Shows an editable list of emergency contacts that is backed by the state of FamilyViewModel.
 * Once contacts have loaded they are copied into a local list, and the user edits, adds or removes
 * rows only in that list. The save button sends the rows that have a phone number back to the view
 * model. Messages and errors from the state appear once in a snackbar and are then cleared on the
 * view model. ContactEditRow keeps no state of its own: it draws one contact and reports each edit
 * to callbacks, which replace the matching entry in the list.
 */
package ma.inar.app.ui.screens.family

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.domain.model.EmergencyContact
import ma.inar.app.ui.screens.auth.BackNavigationIcon

/**
 * Caps the list: the add button disappears once this many rows exist, and the same number fills in
 * the hint text at the top.
 */
private const val MAX_CONTACTS = 10

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmergencyContactsScreen(
    onBack: () -> Unit,
    viewModel: FamilyViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Working copy that the user edits; nothing reaches the view model until save. remember keeps
    // it across recompositions, but not once the screen leaves composition.
    val localContacts = remember { mutableStateListOf<EmergencyContact>() }

    // Reruns whenever the loaded list or the loaded flag changes, and then replaces every local
    // edit with the state's contacts. Before loading finishes, the local list is left as it is.
    LaunchedEffect(state.contacts, state.contactsLoaded) {
        if (state.contactsLoaded) {
            localContacts.clear()
            localContacts.addAll(state.contacts)
        }
    }

    // Resolved here because stringResource is composable and cannot be called inside the effect
    // below; it is null when there is nothing to show.
    val messageText = state.message?.let { stringResource(it.messageRes) }
    val errorText = state.error?.let { stringResource(it.messageRes) }
    // showSnackbar suspends until the snackbar is dismissed or times out, so clearMessage runs
    // only after the text has been on screen.
    LaunchedEffect(state.message) {
        messageText?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessage()
        }
    }
    // Same pattern as for messages, keyed on the error instead.
    LaunchedEffect(state.error) {
        errorText?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.emergency_contacts)) },
                navigationIcon = { BackNavigationIcon(onBack) }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
        ) {
            Text(
                text = stringResource(R.string.max_contacts, MAX_CONTACTS),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(12.dp))
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Edits write back by index and replace the entry with a copy. A blank name
                // becomes null, so a name field holding only spaces renders as empty on the next
                // recomposition.
                itemsIndexed(localContacts) { index, contact ->
                    ContactEditRow(
                        contact = contact,
                        onNameChange = { name ->
                            localContacts[index] = contact.copy(name = name.takeIf { it.isNotBlank() })
                        },
                        onPhoneChange = { phone ->
                            localContacts[index] = contact.copy(phone = phone)
                        },
                        onRemove = { localContacts.removeAt(index) }
                    )
                }
                // The add button is the last list item, so it scrolls along with the contacts.
                item {
                    // Example: with 9 rows the button shows, and pressing it makes 10 rows, which
                    // hides the button until a row is removed.
                    if (localContacts.size < MAX_CONTACTS) {
                        // New rows start with an empty phone, so an added row left untouched is
                        // dropped by the filter on save.
                        OutlinedButton(
                            onClick = { localContacts.add(EmergencyContact(null, null, "")) },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Icon(Icons.Default.Add, contentDescription = null)
                            Spacer(Modifier.width(8.dp))
                            Text(stringResource(R.string.add_contact))
                        }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // Disabled while a save is running and until contacts have loaded, so the local list,
            // which is still empty before loading, cannot be sent.
            Button(
                onClick = {
                    // Entries without a phone number are dropped on save
                    viewModel.saveContacts(localContacts.filter { it.phone.isNotBlank() })
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isSaving && state.contactsLoaded
            ) {
                // While saving, the spinner takes the label's place, and onPrimary keeps it
                // visible on the button's filled background.
                if (state.isSaving) {
                    CircularProgressIndicator(Modifier.height(20.dp), color = MaterialTheme.colorScheme.onPrimary)
                } else {
                    Text(stringResource(R.string.contacts_save))
                }
            }
        }
    }
}

/**
 * Value comes from contact and every keystroke goes to the callbacks, so the shown text changes
 * only when the caller writes a new contact into its list.
 */
@Composable
private fun ContactEditRow(
    contact: EmergencyContact,
    onNameChange: (String) -> Unit,
    onPhoneChange: (String) -> Unit,
    onRemove: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The name is optional, and a null name shows as an empty field. ImeAction.Next moves
            // the keyboard on to the phone field.
            OutlinedTextField(
                value = contact.name.orEmpty(),
                onValueChange = onNameChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.contact_name_optional)) },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Next
                ),
                singleLine = true
            )
            // Phone keyboard with a Done action, as this is the last field in the row.
            OutlinedTextField(
                value = contact.phone,
                onValueChange = onPhoneChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.phone_number)) },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Done
                ),
                singleLine = true
            )
        }
        // Removes the whole row through the caller, using the index that was captured when this
        // row was composed.
        IconButton(onClick = onRemove) {
            Icon(
                Icons.Default.Close,
                contentDescription = stringResource(R.string.auth_remove)
            )
        }
    }
}
