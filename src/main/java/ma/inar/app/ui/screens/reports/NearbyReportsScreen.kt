/*
 * Shows public incident reports from NearbyReportsViewModel under two rows of filter chips and
 * above a pull-to-refresh list. State moves one way: uiState is collected here, and every chip or
 * button calls back into the view model (setRadius, setCategory, loadReports, retry, loadMore),
 * which emits a new state that recomposes the screen. The list draws state.visibleReports, but the
 * refresh spinner and the empty-state wording look at state.reports, the loaded list, so the two
 * are read for different purposes. Loading further pages is manual, through the footer button.
 */
package ma.inar.app.ui.screens.reports

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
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
import ma.inar.app.ui.components.timeAgoLabel
import ma.inar.app.ui.screens.auth.BackNavigationIcon

/** The radii offered, in kilometres. */
private val RADII_KM = listOf(5, 10, 25, 50)

/**
 * Public incident reports around the citizen, nearest first, within a chosen radius and
 * optionally one category; without a known position, the latest public reports.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NearbyReportsScreen(
    onNavigateBack: () -> Unit = {},
    viewModel: NearbyReportsViewModel = hiltViewModel(),
) {
    // Each new uiState emission recomposes the whole screen, so every branch below is recomputed
    // from this one snapshot.
    val state by viewModel.uiState.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.nearby_reports_title)) },
                navigationIcon = { BackNavigationIcon(onNavigateBack) },
            )
        },
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // Without a position only the note is shown, so there is no radius to pick; the
            // category row below is shown in both cases.
            if (!state.hasLocation) {
                Text(
                    stringResource(R.string.nearby_no_location),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            } else {
                // The scroll sits before the padding, so the 16 dp inset scrolls with the chips,
                // and chips wider than the screen stay reachable by swiping.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(stringResource(R.string.nearby_reports_radius_label), style = MaterialTheme.typography.labelLarge)
                    // The chip holds an Int and the state holds a Double, so the two are compared
                    // after conversion: chip 10 is selected when radiusKm is 10.0. A radius
                    // outside RADII_KM, such as 7.5, leaves no chip selected.
                    RADII_KM.forEach { km ->
                        FilterChip(
                            selected = state.radiusKm == km.toDouble(),
                            onClick = { viewModel.setRadius(km.toDouble()) },
                            label = { Text(stringResource(R.string.nearby_radius_km, km)) },
                        )
                    }
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // "All" is the null category: it is selected while no category is set, and tapping
                // it clears the filter through setCategory(null).
                FilterChip(
                    selected = state.selectedCategory == null,
                    onClick = { viewModel.setCategory(null) },
                    label = { Text(stringResource(R.string.report_filter_all)) },
                )
                // These chips come from the view model's CATEGORIES, not from REPORT_CATEGORIES,
                // and get their labels from nearbyCategoryLabel.
                NearbyReportsViewModel.CATEGORIES.forEach { category ->
                    FilterChip(
                        selected = state.selectedCategory == category,
                        onClick = { viewModel.setCategory(category) },
                        label = { Text(nearbyCategoryLabel(category)) },
                    )
                }
            }

            // The pull spinner shows only while loading with nothing loaded yet; when a further
            // page loads, the spinner appears in the list footer instead. A pull reloads with
            // reset = true.
            PullToRefreshBox(
                isRefreshing = state.isLoading && state.reports.isEmpty(),
                onRefresh = { viewModel.loadReports(reset = true) },
                modifier = Modifier.fillMaxSize(),
            ) {
                // The list draws visibleReports, while the checks below also read state.reports,
                // which is why both appear.
                val reports = state.visibleReports
                // The branches are tested in order. If no report is shown and an error is set, the
                // error wins. If no report is shown and nothing is loading, the empty state is
                // shown. Every other case, including an empty list that is still loading, falls
                // through to the LazyColumn, whose footer then holds only the spinner.
                when {
                    reports.isEmpty() && state.error != null -> Column(
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Only NearbyReportsError.NETWORK gets the network wording; every other
                        // error value shows the general load-failure text.
                        Text(
                            stringResource(
                                if (state.error == NearbyReportsError.NETWORK) R.string.auth_network_error
                                else R.string.nearby_load_failed
                            ),
                            color = MaterialTheme.colorScheme.error,
                        )
                        // The same retry action appears in the list footer, for a failure that
                        // happens after some reports are already shown.
                        TextButton(onClick = viewModel::retry) { Text(stringResource(R.string.action_retry)) }
                    }
                    // If a category is chosen and reports are loaded but none of them is shown,
                    // the text says none match the category. With nothing loaded at all, the
                    // general empty text is used.
                    reports.isEmpty() && !state.isLoading -> EmptyState(
                        icon = Icons.Filled.NearMe,
                        text = stringResource(
                            if (state.selectedCategory != null && state.reports.isNotEmpty()) R.string.nearby_none_in_category
                            else R.string.nearby_reports_empty
                        ),
                        modifier = Modifier.align(Alignment.Center),
                    )
                    else -> LazyColumn(Modifier.fillMaxSize()) {
                        // Keys must be unique within a LazyColumn, so each report id may appear
                        // only once across all loaded pages.
                        items(reports, key = { it.report.id }) { item ->
                            val distance = item.distanceMetres?.let { distanceLabel(it) }
                            // The supporting line joins the distance and the age with " · ". A
                            // null distance or an empty age is dropped first, so a report with
                            // neither gets an empty line.
                            ListItem(
                                overlineContent = { Text(nearbyCategoryLabel(item.report.category)) },
                                headlineContent = {
                                    Text(item.report.description, maxLines = 3, overflow = TextOverflow.Ellipsis)
                                },
                                supportingContent = {
                                    Text(
                                        listOfNotNull(distance, timeAgoLabel(item.report.createdAt).takeIf { it.isNotEmpty() })
                                            .joinToString(" · "),
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                },
                            )
                            // A divider follows every report, the last one included, before the
                            // footer.
                            HorizontalDivider()
                        }
                        // The footer is a fixed-key item that always comes after the reports.
                        item(key = "footer") {
                            // Its slot stays in the list even when none of the cases below
                            // applies, in which case the box is empty.
                            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                // The cases have a priority: the spinner comes before retry, and
                                // retry before load-more. So an error raised during a load shows
                                // only once loading stops.
                                when {
                                    state.isLoading -> CircularProgressIndicator()
                                    state.error != null -> TextButton(onClick = viewModel::retry) {
                                        Text(stringResource(R.string.action_retry))
                                    }
                                    // The next page is requested only by this button, and only
                                    // while hasMore is true.
                                    state.hasMore -> OutlinedButton(onClick = viewModel::loadMore) {
                                        Text(stringResource(R.string.nearby_reports_load_more))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The label of one of [NearbyReportsViewModel.CATEGORIES]. */
@Composable
private fun nearbyCategoryLabel(category: String): String = when (category) {
    "flood" -> stringResource(R.string.report_category_flood)
    "fire" -> stringResource(R.string.report_category_fire)
    "road_damage" -> stringResource(R.string.report_category_road_damage)
    "landslide" -> stringResource(R.string.report_category_landslide)
    "pollution" -> stringResource(R.string.report_category_pollution)
    "other" -> stringResource(R.string.report_category_other)
    else -> reportCategoryLabel(category)
}

/** Metres under a kilometre, else kilometres with one decimal. */
@Composable
private fun distanceLabel(metres: Double): String =
    if (metres < 1000) stringResource(R.string.nearby_distance_m, metres.toInt())
    else stringResource(R.string.nearby_distance_km, "%.1f".format(metres / 1000))
