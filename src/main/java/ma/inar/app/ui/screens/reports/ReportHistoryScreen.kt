/*
 * Lists the citizen's own reports from ReportViewModel.historyState. Pulling down calls
 * loadReports. When the trailing item scrolls into view, its effect asks for the next page through
 * loadMoreReports. An empty list that is not loading shows the empty state, or the error message
 * if one is set.
 */
package ma.inar.app.ui.screens.reports

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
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
import ma.inar.app.ui.components.EmptyState
import ma.inar.app.ui.components.categoryIcon
import ma.inar.app.ui.components.timeAgoLabel
import ma.inar.app.ui.screens.auth.BackNavigationIcon

/**
 * The citizen's own reports, newest first: reaching the end loads the next page, pulling down
 * reloads from the first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportHistoryScreen(
    onNavigateBack: () -> Unit = {},
    viewModel: ReportViewModel = hiltViewModel(),
) {
    // historyState belongs to the same ReportViewModel type as the report form, though each screen
    // gets its own instance from hiltViewModel.
    val history by viewModel.historyState.collectAsState()

    // The pull-to-refresh box shows its spinner for the whole of a first-page load, not for later
    // pages.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.my_reports)) },
                navigationIcon = { BackNavigationIcon(onNavigateBack) },
            )
        },
    ) { innerPadding ->
        PullToRefreshBox(
            isRefreshing = history.isLoading,
            onRefresh = viewModel::loadReports,
            modifier = Modifier.fillMaxSize().padding(innerPadding),
        ) {
            // An error is shown only when no report is loaded; if pages are already on screen, a
            // failure leaves them as they are and shows nothing.
            if (history.reports.isEmpty() && !history.isLoading) {
                EmptyState(
                    icon = Icons.Filled.Description,
                    text = history.error?.let { reportMessageText(it) } ?: stringResource(R.string.no_reports),
                    modifier = Modifier.align(Alignment.Center),
                )
            } else {
                // The list is also used while a first load is running with nothing loaded yet, so
                // the pull spinner has content to sit over.
                LazyColumn(Modifier.fillMaxSize()) {
                    // Keys must be unique, so the same report id must not appear on two loaded
                    // pages.
                    items(history.reports, key = { it.id }) { report ->
                        ListItem(
                            overlineContent = { Text(reportCategoryLabel(report.category)) },
                            headlineContent = { Text(report.description, maxLines = 3, overflow = TextOverflow.Ellipsis) },
                            supportingContent = {
                                Text(
                                    listOf(report.status, timeAgoLabel(report.createdAt))
                                        .filter { it.isNotBlank() }
                                        .joinToString(" · "),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            },
                            leadingContent = { Icon(categoryIcon(report.category), contentDescription = null) },
                        )
                        HorizontalDivider()
                    }
                    // Composed once the user reaches the end: fetch the next page, if any.
                    if (history.hasMore) {
                        // This item is composed only when it scrolls into view, which is what
                        // triggers paging.
                        item(key = "more") {
                            // Keyed on the list size, the effect runs once for each new length.
                            // When a page arrives and the item is still visible, the next page is
                            // requested. A page that adds nothing leaves the size unchanged, so no
                            // further request follows.
                            LaunchedEffect(history.reports.size) { viewModel.loadMoreReports() }
                            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                // The box keeps its padding even when empty, so the end of the
                                // list does not jump when the spinner appears.
                                if (history.isLoadingMore) CircularProgressIndicator()
                            }
                        }
                    }
                }
            }
        }
    }
}
