/*
 * Renders the family-invitation acceptance flow as one centered column whose content is chosen
 * from the view model's state. The screen reads that state and sends user actions back to the view
 * model, but it never changes the state itself. Navigation is left to the caller's callbacks. In
 * the sign-in branch, the token is handed to the view model before onSignIn runs. In the accept
 * branch, only viewModel.accept is called, and the next state decides what the screen shows.
 */
package ma.inar.app.ui.screens.family

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.ui.theme.SafeGreen

/**
 * Screen for accepting a family invitation identified by [token].
 *
 * Three states:
 *  - accepted → confirmation with a button to continue;
 *  - not signed in → keep the token and send the user through sign-in first;
 *  - signed in → offer "Accept invitation" (and "Later"), showing any error inline.
 */
@Composable
fun AcceptInvitationScreen(
    token: String,
    onAccepted: () -> Unit,
    onLater: () -> Unit,
    onSignIn: () -> Unit,
    viewModel: AcceptInvitationViewModel = hiltViewModel(),
) {
    // Each new value emitted by the view model's state recomposes the screen, and the when below
    // picks the matching branch.
    val state by viewModel.state.collectAsState()

    Surface(modifier = Modifier.fillMaxSize()) {
        // The 24dp padding is applied before centering, so even a tall column keeps a margin from
        // the screen edges.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The state is bound to a local val because a delegated property cannot be
                // smart-cast; this lets the Ready branch read s as Ready.
                when (val s = state) {
                    // This branch calls nothing on the view model; the Continue button only hands
                    // control back through onAccepted.
                    AcceptState.Accepted -> {
                        Icon(
                            Icons.Filled.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(64.dp),
                            tint = SafeGreen,
                        )
                        Text(
                            stringResource(R.string.invitation_accepted),
                            style = MaterialTheme.typography.titleLarge,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(8.dp))
                        Button(
                            onClick = onAccepted,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp),
                        ) { Text(stringResource(R.string.auth_continue)) }
                    }
                    AcceptState.SignInRequired -> {
                        InvitationHeader()
                        Text(
                            stringResource(R.string.invitation_sign_in_needed),
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(8.dp))
                        // The remember is keyed on viewModel, token and onSignIn, so the lambda is
                        // rebuilt only when one of them changes. The token is kept before onSignIn
                        // is called, so it is stored before the sign-in flow takes over.
                        val keepAndSignIn = remember(viewModel, token, onSignIn) {
                            {
                                viewModel.keepForAfterSignIn(token)
                                onSignIn()
                            }
                        }
                        Button(
                            onClick = keepAndSignIn,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp),
                        ) { Text(stringResource(R.string.invitation_sign_in)) }
                        // Later skips keepForAfterSignIn, so choosing it here leaves the token
                        // unsaved.
                        TextButton(
                            onClick = onLater,
                            modifier = Modifier.heightIn(min = 48.dp),
                        ) { Text(stringResource(R.string.invitation_later)) }
                    }
                    // Accepting and Ready share one layout. Accepting differs in two ways: both
                    // buttons are disabled, which stops a second accept while one is in progress,
                    // and no error is shown, because only Ready carries one.
                    AcceptState.Accepting, is AcceptState.Ready -> {
                        val busy = s is AcceptState.Accepting
                        // The safe cast yields null for Accepting, so an error from an earlier
                        // Ready state disappears once a new attempt starts.
                        val error = (s as? AcceptState.Ready)?.error
                        InvitationHeader()
                        Text(
                            stringResource(R.string.invitation_explain),
                            style = MaterialTheme.typography.bodyLarge,
                            textAlign = TextAlign.Center,
                        )
                        // Error text appears only when Ready carries an error, and it is looked up
                        // through the error's string resource.
                        if (error != null) {
                            Text(
                                stringResource(error.messageRes),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.error,
                                textAlign = TextAlign.Center,
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                        // Accepting does not navigate here; the screen moves on only when the view
                        // model's state becomes Accepted and the Continue button is pressed.
                        val acceptInvitation = remember(viewModel, token) { { viewModel.accept(token) } }
                        Button(
                            onClick = acceptInvitation,
                            enabled = !busy,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp),
                        ) { Text(stringResource(R.string.invitation_accept)) }
                        TextButton(
                            onClick = onLater,
                            enabled = !busy,
                            modifier = Modifier.heightIn(min = 48.dp),
                        ) { Text(stringResource(R.string.invitation_later)) }
                    }
                }
            }
        }
    }
}

/**
 * Shared by the SignInRequired and Accepting/Ready branches. The icon has a null content
 * description, so the title text is the only thing that names the screen.
 */
@Composable
private fun InvitationHeader() {
    Icon(
        Icons.Filled.Groups,
        contentDescription = null,
        modifier = Modifier.size(56.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
    Text(
        stringResource(R.string.invitation_title),
        style = MaterialTheme.typography.titleLarge,
        textAlign = TextAlign.Center,
    )
}
