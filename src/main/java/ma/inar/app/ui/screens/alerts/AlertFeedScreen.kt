/*
 * Builds the alert feed from two flows on the view model, the UI state and the live-connection
 * flag, both collected as Compose state. On every recomposition it filters the view model's
 * near-you and other lists down to the selected kind. The kind is owned by the caller: it comes in
 * as a parameter and chip taps go back through onKindChange. The region is owned by the view
 * model: chips call selectRegion and read selectedRegion back from the state. Below the header and
 * the filter rows, a pull-to-refresh box shows a spinner, an empty message or the two lists of
 * alert cards.
 */
package ma.inar.app.ui.screens.alerts

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.domain.model.Alert
import ma.inar.app.ui.components.AlertKind
import ma.inar.app.ui.components.EmptyState
import ma.inar.app.ui.components.Eyebrow
import ma.inar.app.ui.components.LiveDot
import ma.inar.app.ui.components.screenGutter
import ma.inar.app.ui.theme.LiveGreen
import ma.inar.app.ui.theme.OfflineBannerBackground
import ma.inar.app.ui.theme.OfflineBannerText
import ma.inar.app.ui.theme.inar

/**
 * The feed tab: the active alerts of one [kind], filtered by region, with the alerts near the
 * user first when a position is known. Pull down to refresh.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlertFeedScreen(
    kind: AlertKind,
    onKindChange: (AlertKind) -> Unit,
    onAlertClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: AlertFeedViewModel = hiltViewModel(),
) {
    // Every emission from uiState recomposes the screen, which re-runs the kind filter below on
    // the new lists.
    val state by viewModel.uiState.collectAsState()
    val live by viewModel.isLiveConnected.collectAsState()
    // Read as a plain property on each recomposition, unlike the two values above, which are
    // collected.
    val language = viewModel.language
    // Keyed on Unit, so onShown runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.onShown() }

    // The kind filter runs here in the UI, so the view model's lists hold every kind and switching
    // chips needs no reload. An alert is kept only when AlertKind.of maps its effectiveSeverity to
    // the selected kind. For example, with kind ALERT, an alert that maps to ADVISORY is dropped
    // from both lists.
    fun ofKind(alerts: List<Alert>) = alerts.filter { AlertKind.of(it.effectiveSeverity) == kind }
    // Both lists are filtered the same way, and the empty check and the sections further down use
    // only these filtered lists.
    val nearYou = ofKind(state.nearYouAlerts)
    val others = ofKind(state.otherAlerts)

    Column(modifier.fillMaxSize()) {
        Column(Modifier.padding(start = screenGutter, end = screenGutter, top = 14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.feed_title),
                    style = MaterialTheme.typography.headlineLarge,
                    color = MaterialTheme.inar.ink,
                    modifier = Modifier.weight(1f).semantics { heading() },
                )
                // The live marker needs both flags, so a connection that is still flagged live is
                // hidden while the state says offline.
                if (live && state.isOnline) {
                    LiveDot(LiveGreen)
                    Text(
                        stringResource(R.string.live_indicator),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.inar.muted,
                        modifier = Modifier.padding(start = 6.dp),
                    )
                }
            }
            // Shows the last sync time when the state has one, otherwise the generic subtitle.
            Text(
                state.lastSyncTime?.let { stringResource(R.string.last_checked, it) }
                    ?: stringResource(R.string.feed_subtitle),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.inar.muted,
            )
        }
        // The background is applied before the inner padding, so the banner colour fills the whole
        // padded, full-width strip.
        if (!state.isOnline) {
            Text(
                stringResource(R.string.offline_banner),
                color = OfflineBannerText,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth()
                    .background(OfflineBannerBackground)
                    .padding(horizontal = screenGutter, vertical = 8.dp),
            )
        }
        // Kind chips, then the region chips when there is a choice of regions.
        Row(
            Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = screenGutter, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Every chip's selected flag compares against the kind parameter, so a chip only
            // lights up once the caller passes the new kind back in. Tapping the chip that is
            // already selected still calls onKindChange.
            listOf(
                AlertKind.ALERT to R.string.kind_alerts,
                AlertKind.ADVISORY to R.string.kind_advisories,
                AlertKind.INFO to R.string.kind_information,
            ).forEach { (chipKind, label) ->
                FilterChip(
                    selected = kind == chipKind,
                    onClick = { onKindChange(chipKind) },
                    label = { Text(stringResource(label)) },
                )
            }
        }
        // When there are no region filters and no local zones, the whole region row is left out.
        if (state.regionFilters.isNotEmpty() || state.hasLocalZones) {
            Row(
                Modifier
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = screenGutter),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A null selectedRegion means no region filter, and this chip clears the selection
                // back to null.
                FilterChip(
                    selected = state.selectedRegion == null,
                    onClick = { viewModel.selectRegion(null) },
                    label = { Text(stringResource(R.string.feed_filter_all_regions)) },
                )
                // The local-zones chip uses the LOCAL_ZONES value from the view model, which is
                // compared with selectedRegion in the same way as the region codes.
                if (state.hasLocalZones) {
                    FilterChip(
                        selected = state.selectedRegion == AlertFeedViewModel.LOCAL_ZONES,
                        onClick = { viewModel.selectRegion(AlertFeedViewModel.LOCAL_ZONES) },
                        label = { Text(stringResource(R.string.zone_local_filter)) },
                    )
                }
                // Each region chip is selected when its code equals selectedRegion, and the chip
                // shows the name from its RegionFilter.
                state.regionFilters.forEach { region ->
                    FilterChip(
                        selected = state.selectedRegion == region.code,
                        onClick = { viewModel.selectRegion(region.code) },
                        label = { Text(region.name) },
                    )
                }
            }
        }

        // The refresh indicator follows isSyncing from the state, not a local flag, so it stops
        // only when the view model's state says the sync is done.
        PullToRefreshBox(
            isRefreshing = state.isSyncing,
            onRefresh = viewModel::refresh,
            modifier = Modifier.fillMaxSize(),
        ) {
            // Loading is checked first, so an empty list while loading shows the spinner rather
            // than the empty message.
            when {
                state.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                // The empty check uses the kind-filtered lists. A feed that holds only advisories
                // therefore shows the empty message on the alerts chip.
                nearYou.isEmpty() && others.isEmpty() -> EmptyState(
                    icon = Icons.Rounded.Campaign,
                    text = stringResource(
                        when (kind) {
                            // Each kind gets its own empty message, picked from the same kind that
                            // filtered the lists.
                            AlertKind.ALERT -> R.string.feed_empty_alerts
                            AlertKind.ADVISORY -> R.string.feed_empty_advisories
                            AlertKind.INFO -> R.string.feed_empty_information
                        },
                    ),
                    modifier = Modifier.align(Alignment.Center),
                )
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = screenGutter, end = screenGutter, top = 8.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The near-you split only exists when a position is known.
                    if (state.hasGps && nearYou.isNotEmpty()) {
                        // The section heading is shown only when there is at least one near-you
                        // alert of this kind.
                        item { Eyebrow(stringResource(R.string.near_you_section)) }
                        // Prefixing the key keeps it distinct from the key of the same alert in
                        // the list below, because LazyColumn keys must be unique across all items.
                        items(nearYou, key = { "near-" + it.id }) { alert ->
                            AlertCard(
                                alert = alert,
                                language = language,
                                onClick = { onAlertClick(alert.id) },
                                regionNames = state.regionNames,
                                prominent = true,
                            )
                        }
                        // This empty box adds extra space before the other alerts, and only when
                        // some follow.
                        if (others.isNotEmpty()) item { Box(Modifier.padding(top = 8.dp)) }
                    } else if (state.hasGps) {
                        // A position is known but nothing of this kind is near, so a muted line
                        // says so above the other alerts.
                        item {
                            Text(
                                stringResource(R.string.no_alerts_near_you),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.inar.muted,
                            )
                        }
                    }
                    // These cards are not marked prominent, and their key is the bare id.
                    items(others, key = { it.id }) { alert ->
                        AlertCard(
                            alert = alert,
                            language = language,
                            onClick = { onAlertClick(alert.id) },
                            regionNames = state.regionNames,
                        )
                    }
                }
            }
        }
    }
}
