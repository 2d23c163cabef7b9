/*
 * Lists the alerts kept in ProfileViewModel.historyState and recomposes whenever that state
 * changes. The screen calls refreshAlertHistory on its first composition and on every pull-down.
 * It calls loadAlertHistory when the list's trailing item is composed. The screen keeps no paging
 * state of its own: it only reads alerts, isLoading, isLoadingMore and hasMore. The empty-state
 * message appears only when there are no alerts and no load is running.
 */
package ma.inar.app.ui.screens.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.ui.components.CategoryTile
import ma.inar.app.ui.components.EmptyState
import ma.inar.app.ui.components.SeverityPill
import ma.inar.app.ui.components.categoryLabel
import ma.inar.app.ui.components.timeAgoLabel
import ma.inar.app.ui.screens.auth.BackNavigationIcon

/**
 * The alerts the citizen has received, newest first, a page at a time: reaching the end of the
 * list loads the next page, and pulling down reloads from the first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlertHistoryScreen(
    onNavigateBack: () -> Unit = {},
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    val history by viewModel.historyState.collectAsState()

    // Keyed on Unit, this runs once each time the screen enters composition, so opening the screen
    // always reloads from the first page.
    LaunchedEffect(Unit) { viewModel.refreshAlertHistory() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.alert_history)) },
                navigationIcon = { BackNavigationIcon(onNavigateBack) },
            )
        },
    ) { innerPadding ->
        PullToRefreshBox(
            isRefreshing = history.isLoading,
            onRefresh = viewModel::refreshAlertHistory,
            modifier = Modifier.fillMaxSize().padding(innerPadding),
        ) {
            // While the first load runs, the empty list branch is taken instead and the pull
            // indicator shows progress, so the empty message does not flash before any data
            // arrives.
            if (history.alerts.isEmpty() && !history.isLoading) {
                EmptyState(
                    icon = Icons.Rounded.History,
                    text = stringResource(R.string.history_empty),
                    modifier = Modifier.align(Alignment.Center),
                )
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // alertId must be unique across every loaded page, because LazyColumn rejects
                    // duplicate keys. The trailing time uses receivedAt and falls back to issuedAt
                    // when that is null.
                    items(history.alerts, key = { it.alertId }) { entry ->
                        ListItem(
                            headlineContent = { Text(entry.title, maxLines = 2, overflow = TextOverflow.Ellipsis) },
                            overlineContent = { Text(categoryLabel(entry.category)) },
                            supportingContent = {
                                SeverityPill(grade = entry.grade, modifier = Modifier.padding(top = 4.dp))
                            },
                            leadingContent = { CategoryTile(category = entry.category, grade = entry.grade) },
                            trailingContent = { Text(timeAgoLabel(entry.receivedAt ?: entry.issuedAt)) },
                        )
                        // A divider follows every entry, the last one included.
                        HorizontalDivider()
                    }
                    // Composed once the user reaches the end: fetch the next page, if any.
                    if (history.hasMore && history.alerts.isNotEmpty()) {
                        // The isNotEmpty guard stops this trailer from asking for a next page
                        // before the first page is in.
                        item(key = "more") {
                            // The effect is keyed on the list size. Say 20 alerts are shown and
                            // the trailer appears: one page is requested. If the list grows to 40
                            // and the trailer is still composed, the key changes and the next page
                            // is requested. If the size stays the same, the request is not
                            // repeated.
                            LaunchedEffect(history.alerts.size) { viewModel.loadAlertHistory() }
                            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                // The box keeps its 16dp padding when idle, and the spinner shows
                                // only while a page is loading.
                                if (history.isLoadingMore) CircularProgressIndicator()
                            }
                        }
                    }
                }
            }
        }
    }
}
