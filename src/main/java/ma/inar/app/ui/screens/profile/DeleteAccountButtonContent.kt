/*
 * Lays out a button's row content, with an optional spinner before the localized delete-account
 * label, chosen by the isDeletingAccount flag of the given ProfileUiState holder.
 */
package ma.inar.app.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ma.inar.app.R

// Content of the delete-account button; shows a spinner while deletion is in progress.
@Composable
internal fun RowScope.DeleteAccountButtonContent(
    state: State<ProfileUiState>
) {
    // Reading state.value during composition makes this function recompose whenever the flag
    // changes.
    if (state.value.isDeletingAccount) {
        // The 8 dp end padding keeps the spinner apart from the label that follows it in the row.
        CircularProgressIndicator(
            modifier = Modifier.padding(end = 8.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
            strokeWidth = 2.dp
        )
    }
    // The label shows in both states, so the spinner sits beside it instead of replacing it.
    Text(text = stringResource(R.string.delete_account))
}
