/*
 * Creates or edits a bookmark through BookmarkViewModel. All field text is kept in saveable local
 * state and reaches the view model only on save. When bookmarkId is set, the matching place from
 * the bookmarks flow seeds the fields once it appears, and the fields are seeded again if it
 * arrives late. Coordinates are parsed and range-checked on every recomposition, and those parsed
 * values gate the save button. The screen is left only after the view model reports the saved key;
 * any error key is shown in a snackbar and then cleared.
 */
package ma.inar.app.ui.screens.bookmarks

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
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.ui.screens.auth.BackNavigationIcon

/**
 * Adds a place ([bookmarkId] null) or edits one. A new place starts at the last known position;
 * its coordinates can be adjusted by hand. The name is required.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookmarkFormScreen(
    bookmarkId: String?,
    onNavigateBack: () -> Unit = {},
    onBookmarkSaved: () -> Unit = {},
    viewModel: BookmarkViewModel = hiltViewModel(),
) {
    // isSaving locks every field and the button, while successMessage and error drive the two
    // effects below.
    val uiState by viewModel.uiState.collectAsState()
    val bookmarks by viewModel.bookmarks.collectAsState()
    // Remembered so that the host, and any snackbar it is showing, outlives recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    // The place being edited, once the stored list has it.
    val existing = bookmarkId?.let { id -> bookmarks.firstOrNull { it.id == id } }

    // Seeded from the place being edited when it arrives, or from the last known position.
    var name by rememberSaveable(existing?.id) { mutableStateOf(existing?.name.orEmpty()) }
    // Like name, keyed on existing?.id. An edit opened before the list loads first seeds an empty
    // string. When the place with id "abc" arrives, the key changes from null to "abc", the saved
    // value is dropped and the stored note fills in.
    var note by rememberSaveable(existing?.id) { mutableStateOf(existing?.note.orEmpty()) }
    // The edited place's own latitude comes first. Otherwise the user's latitude is used when
    // hasLocation; failing that, the field starts empty and fails the check below.
    var latitude by rememberSaveable(existing?.id) {
        mutableStateOf(
            existing?.latitude?.toString()
                ?: viewModel.userLatitude.takeIf { viewModel.hasLocation }?.toString().orEmpty()
        )
    }
    // Same order of sources as latitude.
    var longitude by rememberSaveable(existing?.id) {
        mutableStateOf(
            existing?.longitude?.toString()
                ?: viewModel.userLongitude.takeIf { viewModel.hasLocation }?.toString().orEmpty()
        )
    }
    // Without a position to start from, the coordinates have to be typed.
    var adjusting by rememberSaveable { mutableStateOf(bookmarkId == null && !viewModel.hasLocation) }

    // Null unless the trimmed text parses and lies in -90..90. " 33.5 " gives 33.5, while "91",
    // "abc" and "" give null, which marks the field in error and blocks saving.
    val lat = latitude.trim().toDoubleOrNull()?.takeIf { it in -90.0..90.0 }
    // Same rule for longitude over -180..180, so "-7.6" passes and "181" does not.
    val lon = longitude.trim().toDoubleOrNull()?.takeIf { it in -180.0..180.0 }
    // Saving needs a non-blank name, both coordinates parsed and in range, and no save already
    // running.
    val canSave = !uiState.isSaving && name.isNotBlank() && lat != null && lon != null

    // Only the "bookmark_saved" key ends the form, and it is cleared before onBookmarkSaved runs.
    // Any other success key is left untouched here.
    LaunchedEffect(uiState.successMessage) {
        if (uiState.successMessage == "bookmark_saved") {
            viewModel.clearMessage()
            onBookmarkSaved()
        }
    }
    // Resolved during composition because bookmarkMessageText calls stringResource, which cannot
    // run inside the effect.
    val errorText = uiState.error?.let { bookmarkMessageText(it) }
    // showSnackbar suspends until the snackbar goes away, so clearMessage runs only after that. A
    // new error key restarts the effect, which cancels the snackbar being shown.
    LaunchedEffect(uiState.error) {
        if (errorText != null) {
            snackbarHostState.showSnackbar(errorText)
            viewModel.clearMessage()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(if (bookmarkId == null) R.string.add_bookmark else R.string.edit_bookmark)) },
                navigationIcon = { BackNavigationIcon(onNavigateBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Marked as an error while blank, so a new form shows the mark before anything is
            // typed.
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text(stringResource(R.string.bookmark_name)) },
                isError = name.isBlank(),
                singleLine = true,
                enabled = !uiState.isSaving,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                modifier = Modifier.fillMaxWidth(),
            )
            // Optional and not single-line; minLines 2 leaves room for a short description.
            OutlinedTextField(
                value = note,
                onValueChange = { note = it },
                label = { Text(stringResource(R.string.bookmark_note)) },
                minLines = 2,
                enabled = !uiState.isSaving,
                modifier = Modifier.fillMaxWidth(),
            )
            // Raw text fields for both coordinates. Their error marks come from lat and lon above,
            // not from the text itself.
            if (adjusting) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedTextField(
                        value = latitude,
                        onValueChange = { latitude = it },
                        label = { Text(stringResource(R.string.bookmark_latitude)) },
                        isError = lat == null,
                        singleLine = true,
                        enabled = !uiState.isSaving,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        modifier = Modifier.weight(1f),
                    )
                    OutlinedTextField(
                        value = longitude,
                        onValueChange = { longitude = it },
                        label = { Text(stringResource(R.string.bookmark_longitude)) },
                        isError = lon == null,
                        singleLine = true,
                        enabled = !uiState.isSaving,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        modifier = Modifier.weight(1f),
                    )
                }
            } else {
                // A read-only summary to five decimals; for example, 33.573110 shows as 33.57311.
                Text(
                    text = "%.5f, %.5f".format(lat ?: 0.0, lon ?: 0.0),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Switches to the text fields. Nothing in this screen switches back.
                TextButton(onClick = { adjusting = true }) { Text(stringResource(R.string.adjust_location)) }
            }
            Spacer(Modifier.height(4.dp))
            Button(
                onClick = {
                    if (bookmarkId == null) {
                        // The !! cannot fail here, because the button is enabled only when canSave
                        // is true, and canSave needs lat and lon non-null.
                        viewModel.createBookmark(name.trim(), note, lat!!, lon!!)
                    } else {
                        // An edit is sent by bookmarkId with the current field values.
                        viewModel.updateBookmark(bookmarkId, name, note, lat, lon)
                    }
                },
                enabled = canSave,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) {
                // Shows a spinner instead of the label while isSaving.
                if (uiState.isSaving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                } else {
                    Text(stringResource(R.string.auth_save))
                }
            }
        }
    }
}
