/*
 * Shows the user's family: accepted members and pending invitations in one list, a spinner while
 * loading, or an empty state when both lists are empty. The screen reads state from the view
 * model. Local flags held with remember open one of four dialogs: invite, paste an invitation,
 * cancel an invitation, or remove a member. Swipes and row buttons only set these flags. The view
 * model is called only when a dialog is confirmed. Messages and errors in the state appear once as
 * snackbars and are then cleared. A pasted invitation token is handed to the caller and is not
 * acted on here.
 */
package ma.inar.app.ui.screens.family

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.ContactPhone
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.domain.model.FamilyMember
import ma.inar.app.ui.components.EmptyState
import ma.inar.app.ui.components.timeAgoLabel
import ma.inar.app.ui.theme.SafeGreen

/**
 * Navigation and claimed tokens leave through the callbacks. Invites, removals and cancellations
 * go to viewModel. The rest of the screen state lives only in this composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FamilyScreen(
    onBack: () -> Unit,
    onEmergencyContactsClick: () -> Unit,
    /** Invitation token read from a pasted link, to claim. */
    onInvitationEntered: (String) -> Unit,
    viewModel: FamilyViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // These flags do not survive configuration changes, because they use remember rather than
    // rememberSaveable. A rotation closes any open dialog.
    var showInviteDialog by remember { mutableStateOf(false) }
    var showInvitationEntry by remember { mutableStateOf(false) }
    // While this is non-null, the remove-member dialog at the end is shown for that member.
    // Confirm, dismiss and cancel all set it back to null.
    var memberToDelete by remember { mutableStateOf<FamilyMember?>(null) }
    // Works the same way as memberToDelete, but for the cancel-invitation dialog.
    var invitationToCancel by remember { mutableStateOf<FamilyMember?>(null) }

    // The text is resolved here during composition, because stringResource is composable and
    // cannot be called inside the LaunchedEffect coroutine.
    val messageText = uiState.message?.let { stringResource(it.messageRes) }
    // The effect is keyed on the message object, so it restarts for each new message. showSnackbar
    // suspends until the snackbar is dismissed or times out. Only then does clearMessage run,
    // which sets the state back to null; the effect restarts on that null and does nothing.
    LaunchedEffect(uiState.message) {
        if (messageText != null) {
            snackbarHostState.showSnackbar(messageText)
            viewModel.clearMessage()
        }
    }

    // Errors follow the same path as messages and share the same SnackbarHostState. If a message
    // and an error arrive together, the host shows them one after the other, not at once.
    val errorText = uiState.error?.let { stringResource(it.messageRes) }
    // If this effect were keyed on errorText instead, a repeated error with identical text would
    // not restart it. Keying on the error object shows each new error.
    LaunchedEffect(uiState.error) {
        if (errorText != null) {
            snackbarHostState.showSnackbar(errorText)
            viewModel.clearError()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.family)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.detail_back))
                    }
                },
                actions = {
                    IconButton(onClick = onEmergencyContactsClick) {
                        Icon(Icons.Filled.ContactPhone, contentDescription = stringResource(R.string.emergency_contacts))
                    }
                    IconButton(onClick = { showInvitationEntry = true }) {
                        Icon(Icons.Filled.ConfirmationNumber, contentDescription = stringResource(R.string.invitation_enter))
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { showInviteDialog = true }
            ) {
                Icon(Icons.Filled.PersonAdd, contentDescription = stringResource(R.string.add_member), tint = Color.White)
            }
        }
    ) { padding ->
        val acceptedMembers = uiState.acceptedMembers
        val pendingInvitations = uiState.pendingInvitations

        // The order of the branches matters. Loading wins even when lists are already present. The
        // empty state appears only when both lists are empty. For example, 0 accepted and 2
        // pending gives the list with only the pending section and its header.
        when {
            uiState.isLoading -> {
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            acceptedMembers.isEmpty() && pendingInvitations.isEmpty() -> {
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    EmptyState(
                        icon = Icons.Filled.Person,
                        text = stringResource(R.string.no_family_members)
                    )
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(padding)
                ) {
                    // Each header item is added only when its section has rows, so an empty
                    // section leaves no orphan title.
                    if (acceptedMembers.isNotEmpty()) {
                        item {
                            Text(
                                text = stringResource(R.string.family_members),
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                            )
                        }
                        // Keying by id keeps each row's swipe state with its member when the list
                        // changes, instead of with its position.
                        items(acceptedMembers, key = { it.id }) { member ->
                            SwipeToDismissMemberItem(
                                member = member,
                                onDelete = { memberToDelete = member }
                            )
                        }
                    }

                    if (pendingInvitations.isNotEmpty()) {
                        item {
                            Text(
                                text = stringResource(R.string.family_invitations_pending),
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                            )
                        }
                        // The prefix keeps these keys apart from the accepted members' keys in the
                        // same LazyColumn. A lazy list rejects duplicate keys, which matters if
                        // one id appears in both lists.
                        items(pendingInvitations, key = { "pending_${it.id}" }) { invitation ->
                            PendingInvitationItem(
                                member = invitation,
                                onCancel = { invitationToCancel = invitation }
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog closes right after inviteMember is called and does not wait for it. Any outcome
    // the view model reports comes back through the message or error snackbars.
    if (showInviteDialog) {
        InviteFamilyDialog(
            onDismiss = { showInviteDialog = false },
            onInvite = { name, phone ->
                viewModel.inviteMember(name, phone)
                showInviteDialog = false
            }
        )
    }

    // The dialog is hidden before the token is handed on, so it does not stay open if the caller
    // navigates away.
    if (showInvitationEntry) {
        InvitationEntryDialog(
            onDismiss = { showInvitationEntry = false },
            onOpen = {
                showInvitationEntry = false
                onInvitationEntered(it)
            }
        )
    }

    // The invitation is cancelled only on the confirm button. Dismissing by tapping outside or
    // pressing Cancel just clears the pending choice.
    invitationToCancel?.let { invitation ->
        AlertDialog(
            onDismissRequest = { invitationToCancel = null },
            title = { Text(stringResource(R.string.cancel_invitation)) },
            text = { Text(invitation.label) },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.cancelInvitation(invitation)
                        invitationToCancel = null
                    }
                ) {
                    Text(stringResource(R.string.cancel_invitation))
                }
            },
            dismissButton = {
                TextButton(onClick = { invitationToCancel = null }) {
                    Text(stringResource(R.string.auth_cancel))
                }
            }
        )
    }

    // Swiping a row only lands here. The member is removed only when this dialog is confirmed.
    memberToDelete?.let { member ->
        AlertDialog(
            onDismissRequest = { memberToDelete = null },
            title = { Text(stringResource(R.string.remove_member)) },
            text = { Text(member.label) },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.removeMember(member)
                        memberToDelete = null
                    }
                ) {
                    Text(stringResource(R.string.remove_member))
                }
            },
            dismissButton = {
                TextButton(onClick = { memberToDelete = null }) {
                    Text(stringResource(R.string.auth_cancel))
                }
            }
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SwipeToDismissMemberItem(member: FamilyMember, onDelete: () -> Unit) {
    // Returning false rejects every state change, so the row springs back and never stays
    // dismissed. Only an end-to-start swipe, the one direction enabled below, opens the
    // confirmation.
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            if (value == SwipeToDismissBoxValue.EndToStart) {
                onDelete()
            }
            false // never auto-dismiss, just trigger the dialog
        }
    )

    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = {
            val color by animateColorAsState(
                targetValue = when (dismissState.targetValue) {
                    SwipeToDismissBoxValue.EndToStart -> MaterialTheme.colorScheme.errorContainer
                    else -> MaterialTheme.colorScheme.surfaceVariant
                },
                label = "dismiss_bg"
            )
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color)
                    .padding(end = 20.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.remove_member), tint = MaterialTheme.colorScheme.onErrorContainer)
            }
        },
        enableDismissFromStartToEnd = false,
        enableDismissFromEndToStart = true
    ) {
        // The opaque surface hides the red background behind the row while it is at rest.
        Surface(color = MaterialTheme.colorScheme.surface) {
            MemberCard(member = member)
        }
    }
}

/** A member's row: their name, phone, when they last reported, and their safety status. */
@Composable
private fun MemberCard(member: FamilyMember) {
    // The details line joins whichever of phone and report time remain with " · ". For example,
    // phone P under label L, reported earlier, gives "P · <time label>". A blank time label is
    // dropped as well. When both are dropped, no supporting text is composed and the item lays out
    // without a second line.
    ListItem(
        headlineContent = { Text(member.label, fontWeight = FontWeight.SemiBold) },
        supportingContent = {
            // The phone is shown under a name; when the label is the phone itself it is not
            // repeated, and only the last report time (if any) is shown.
            val details = listOfNotNull(
                member.phone.takeIf { it != member.label },
                member.lastMarkedAt?.let { timeAgoLabel(it) }?.takeIf { it.isNotEmpty() },
            )
            if (details.isNotEmpty()) Text(details.joinToString(" · "))
        },
        leadingContent = { Icon(Icons.Filled.Person, contentDescription = null) },
        trailingContent = { StatusBadge(member.safetyStatus) },
    )
}

/** A sent invitation not yet accepted, with a way to cancel it. */
@Composable
private fun PendingInvitationItem(member: FamilyMember, onCancel: () -> Unit) {
    // Passing null, rather than an empty lambda, lets ListItem lay out a one-line row when the
    // label is the phone itself.
    ListItem(
        headlineContent = { Text(member.label) },
        supportingContent = if (member.phone != member.label) {
            { Text(member.phone) }
        } else null,
        leadingContent = { Icon(Icons.Filled.Schedule, contentDescription = null) },
        trailingContent = {
            IconButton(onClick = onCancel) {
                Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.cancel_invitation))
            }
        },
    )
}

@Composable
private fun StatusBadge(status: String?) {
    // Only the two known constants get their own label. Any other value, including null, shows
    // "not reported" in gray. Being in a zone uses the theme's error color.
    val (text, color) = when (status) {
        FamilyMember.SAFETY_SAFE -> stringResource(R.string.safe) to SafeGreen
        FamilyMember.SAFETY_IN_ZONE -> stringResource(R.string.family_status_in_zone) to MaterialTheme.colorScheme.error
        else -> stringResource(R.string.family_status_not_reported) to Color.Gray
    }

    // The badge fill uses the same color as its text at 12% alpha, so the two always match.
    Box(
        modifier = Modifier
            .background(color.copy(alpha = 0.12f), MaterialTheme.shapes.small)
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        Text(
            text = text,
            color = color,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/** Prompt for a pasted invitation link; opens it only when a token can be read from the input. */
@Composable
private fun InvitationEntryDialog(onDismiss: () -> Unit, onOpen: (String) -> Unit) {
    // This holds the raw pasted text, which may be a whole link and not just a token.
    var pasted by remember { mutableStateOf("") }
    // Each edit clears this flag, so the error reflects only the last press of the open button.
    var invalid by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.invitation_enter)) },
        text = {
            OutlinedTextField(
                value = pasted,
                onValueChange = {
                    pasted = it
                    invalid = false
                },
                label = { Text(stringResource(R.string.invitation_enter_hint)) },
                supportingText = if (invalid) {
                    { Text(stringResource(R.string.invitation_enter_invalid)) }
                } else {
                    null
                },
                isError = invalid,
                minLines = 2,
                modifier = Modifier.fillMaxWidth()
            )
        },
        confirmButton = {
            Button(
                onClick = {
                    val token = PendingFamilyInvitation.tokenIn(pasted)
                    if (token != null) onOpen(token) else invalid = true
                }
            ) {
                Text(stringResource(R.string.invitation_open))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.auth_cancel))
            }
        }
    )
}
