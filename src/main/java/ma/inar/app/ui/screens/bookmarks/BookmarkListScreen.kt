/*
 * Lists bookmarks from BookmarkViewModel and routes each action either to it or to the navigation
 * callbacks. A row tap and the add button only navigate, while the delete dialog and
 * pull-to-refresh call the view model. Deletion takes two steps: the bin stores the bookmark in
 * local state, and only the dialog's confirm button calls deleteBookmark. bookmarkMessageText
 * turns the view model's message keys into text for this screen and the form screen.
 */
package ma.inar.app.ui.screens.bookmarks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.domain.model.Bookmark
import ma.inar.app.ui.components.EmptyState
import ma.inar.app.ui.screens.auth.BackNavigationIcon

/**
 * The citizen's saved places, nearest distance shown when the position is known. A row opens its
 * form; the bin deletes it after a confirmation; pulling down syncs with the service.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookmarkListScreen(
    onNavigateBack: () -> Unit = {},
    onAddBookmark: () -> Unit = {},
    onEditBookmark: (String) -> Unit = {},
    viewModel: BookmarkViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val bookmarks by viewModel.bookmarks.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Non-null while the confirm dialog is open; it holds the row's bookmark so the dialog can
    // name it.
    var bookmarkToDelete by remember { mutableStateOf<Bookmark?>(null) }

    // The outcome of a delete (or a failure) is shown once, then cleared.
    val messageText = (uiState.error ?: uiState.successMessage)?.let { bookmarkMessageText(it) }
    // Restarts when either key changes. The message stays until the snackbar goes away, and only
    // then does clearMessage run.
    LaunchedEffect(uiState.error, uiState.successMessage) {
        if (messageText != null) {
            snackbarHostState.showSnackbar(messageText)
            viewModel.clearMessage()
        }
    }

    // The floating button only navigates; creating a bookmark happens in the form screen.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.bookmarks)) },
                navigationIcon = { BackNavigationIcon(onNavigateBack) },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onAddBookmark) {
                Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.add_bookmark))
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        PullToRefreshBox(
            isRefreshing = uiState.isLoading,
            onRefresh = viewModel::syncBookmarks,
            modifier = Modifier.fillMaxSize().padding(innerPadding),
        ) {
            // The empty state sits centred inside the refresh box, so pulling down still syncs
            // when there are no bookmarks.
            if (bookmarks.isEmpty()) {
                EmptyState(
                    icon = Icons.Filled.Bookmark,
                    text = stringResource(R.string.no_bookmarks),
                    modifier = Modifier.align(Alignment.Center),
                )
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // Keyed on id, so a row keeps its identity when the list reorders or an item
                    // is deleted.
                    items(bookmarks, key = { it.id }) { bookmark ->
                        val details = listOfNotNull(
                            viewModel.distanceToBookmark(bookmark),
                            bookmark.note?.takeIf { it.isNotBlank() },
                        ).joinToString(" · ")
                        // Details join the distance, when distanceToBookmark gives one, and a
                        // non-blank note with " · ". A distance d and the note "Gate B" give "d ·
                        // Gate B". With neither, the supporting slot is null and the row shows
                        // only its name.
                        ListItem(
                            headlineContent = { Text(bookmark.name) },
                            supportingContent = if (details.isNotEmpty()) {
                                { Text(details, maxLines = 2, overflow = TextOverflow.Ellipsis) }
                            } else null,
                            leadingContent = { Icon(Icons.Filled.Bookmark, contentDescription = null) },
                            trailingContent = {
                                IconButton(onClick = { bookmarkToDelete = bookmark }) {
                                    Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.delete_bookmark))
                                }
                            },
                            modifier = Modifier.clickable { onEditBookmark(bookmark.id) },
                        )
                        HorizontalDivider()
                    }
                }
            }
        }
    }

    // Drawn after the Scaffold so it appears over it. Confirm closes the dialog first, then asks
    // the view model to delete the captured bookmark.
    bookmarkToDelete?.let { bookmark ->
        AlertDialog(
            onDismissRequest = { bookmarkToDelete = null },
            title = { Text(stringResource(R.string.delete_bookmark)) },
            text = { Text(bookmark.name) },
            confirmButton = {
                Button(onClick = {
                    bookmarkToDelete = null
                    viewModel.deleteBookmark(bookmark)
                }) { Text(stringResource(R.string.delete_bookmark)) }
            },
            dismissButton = {
                TextButton(onClick = { bookmarkToDelete = null }) { Text(stringResource(R.string.auth_cancel)) }
            },
        )
    }
}

/**
 * The text for a message key of [BookmarkViewModel]; a failure the service described in words is
 * shown as it came.
 */
@Composable
internal fun bookmarkMessageText(key: String): String = when (key) {
    "bookmark_saved" -> stringResource(R.string.bookmark_saved)
    "bookmark_deleted" -> stringResource(R.string.bookmark_deleted)
    "network_error" -> stringResource(R.string.auth_network_error)
    "save_failed", "update_failed", "delete_failed" -> stringResource(R.string.auth_error_generic)
    else -> key
}
