/*
 * Builds the home tab from AlertFeedViewModel's uiState and live-connection flows. The near-you
 * and other alert lists are joined once. That single list feeds both the worst grade shown by
 * StatusCard and the per-kind sections, each capped at ALERTS_PER_SECTION. The zone card, the See
 * all buttons and the service tiles only call back to the caller, which owns navigation. onShown
 * goes to the view model when the tab enters composition.
 */
package ma.inar.app.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddAlert
import androidx.compose.material.icons.rounded.Bookmarks
import androidx.compose.material.icons.rounded.Diversity3
import androidx.compose.material.icons.rounded.MyLocation
import androidx.compose.material.icons.rounded.NearMe
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ma.inar.app.R
import ma.inar.app.ui.components.AlertKind
import ma.inar.app.ui.components.Eyebrow
import ma.inar.app.ui.components.IconBadge
import ma.inar.app.ui.components.InarCard
import ma.inar.app.ui.components.InarWordmark
import ma.inar.app.ui.components.ListRow
import ma.inar.app.ui.components.LiveDot
import ma.inar.app.ui.components.screenGutter
import ma.inar.app.ui.components.severityTone
import ma.inar.app.ui.screens.alerts.AlertCard
import ma.inar.app.ui.screens.alerts.AlertFeedViewModel
import ma.inar.app.ui.theme.LiveGreen
import ma.inar.app.ui.theme.inar

/** How many alerts of each kind the home tab lists before "See all". */
private const val ALERTS_PER_SECTION = 3

/**
 * The home tab: where the user is, the current level of alert there and the live state, the
 * nearest alerts of each kind, and the services.
 */
@Composable
fun HomeScreen(
    viewModel: AlertFeedViewModel,
    onAlertClick: (String) -> Unit,
    onKindSelected: (AlertKind) -> Unit,
    onServiceClick: (HomeService) -> Unit,
    onSettingsClick: () -> Unit,
    onChangeLocation: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.uiState.collectAsState()
    // Live-connection state. StatusCard shows it as live only when uiState also reports the device
    // online.
    val live by viewModel.isLiveConnected.collectAsState()
    // Read once per composition and passed to every AlertCard.
    val language = viewModel.language
    // Keyed on Unit, so it runs once each time the tab enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.onShown() }

    // Nearest first: the alerts near the position, then the rest.
    val alerts = state.nearYouAlerts + state.otherAlerts
    // The highest effectiveSeverity among all listed alerts, or null when there are none;
    // StatusCard shows null as all clear.
    val worst = alerts.maxOfOrNull { it.effectiveSeverity }

    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = screenGutter, top = 14.dp, end = screenGutter, bottom = 28.dp),
    ) {
        // The wordmark takes the free width, which pushes the settings button to the end.
        Row(verticalAlignment = Alignment.CenterVertically) {
            InarWordmark(Modifier.weight(1f))
            IconButton(onClick = onSettingsClick) {
                Icon(
                    Icons.Rounded.Settings,
                    contentDescription = stringResource(R.string.settings_title),
                    tint = MaterialTheme.inar.ink,
                )
            }
        }
        Spacer(Modifier.height(16.dp))

        // Where alerts are matched: the position, the followed regions, or nothing yet.
        val zone = when {
            // A position takes precedence, so followed regions are not listed when hasGps is true.
            // Without it, regions ["North", "Coast"] give "North, Coast".
            state.hasGps -> stringResource(R.string.home_zone_position)
            state.followedRegions.isNotEmpty() -> state.followedRegions.joinToString(", ")
            else -> stringResource(R.string.home_zone_none)
        }
        InarCard(modifier = Modifier.fillMaxWidth(), onClick = onChangeLocation) {
            // Same test as the zone's last case. The whole card calls onChangeLocation on tap
            // either way.
            if (!state.hasGps && state.followedRegions.isEmpty()) {
                ListRow(
                    title = stringResource(R.string.home_no_zone_title),
                    leadingIcon = Icons.Rounded.Place,
                    supportingText = stringResource(R.string.home_no_zone_body),
                )
            } else {
                // The icon shows whether the zone is a position or a set of followed regions.
                ListRow(
                    title = zone,
                    leadingIcon = if (state.hasGps) Icons.Rounded.MyLocation else Icons.Rounded.Place,
                    trailing = {
                        Text(
                            stringResource(R.string.adjust_location),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.inar.accent,
                        )
                    },
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        StatusCard(worst = worst, live = live, online = state.isOnline)

        // Sections come in a fixed order. filter keeps the joined order, so each section starts
        // with alerts near the position. With 2 nearby and 4 other advisories, the three shown are
        // the 2 nearby ones and the first other one.
        listOf(
            AlertKind.ALERT to R.string.home_section_alerts,
            AlertKind.ADVISORY to R.string.home_section_advisories,
            AlertKind.INFO to R.string.home_section_information,
        ).forEach { (kind, title) ->
            val ofKind = alerts.filter { AlertKind.of(it.effectiveSeverity) == kind }
            // A kind with no alerts gets no heading and no See all button.
            if (ofKind.isNotEmpty()) {
                Row(
                    Modifier.padding(top = 20.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Eyebrow(stringResource(title), Modifier.weight(1f))
                    TextButton(onClick = { onKindSelected(kind) }) {
                        Text(stringResource(R.string.home_see_all))
                    }
                }
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Only the ALERT section draws its cards as prominent.
                    ofKind.take(ALERTS_PER_SECTION).forEach { alert ->
                        AlertCard(
                            alert = alert,
                            language = language,
                            onClick = { onAlertClick(alert.id) },
                            regionNames = state.regionNames,
                            prominent = kind == AlertKind.ALERT,
                        )
                    }
                }
            }
        }

        Eyebrow(
            stringResource(R.string.home_section_services),
            Modifier.padding(top = 24.dp, bottom = 10.dp),
        )
        // Two rows of two tiles; weight 1f splits each row evenly.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            ServiceTile(Icons.Rounded.AddAlert, R.string.service_report, R.string.service_report_desc,
                { onServiceClick(HomeService.REPORT) }, Modifier.weight(1f))
            ServiceTile(Icons.Rounded.NearMe, R.string.service_nearby, R.string.service_nearby_desc,
                { onServiceClick(HomeService.NEARBY_REPORTS) }, Modifier.weight(1f))
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            ServiceTile(Icons.Rounded.Diversity3, R.string.service_family, R.string.service_family_desc,
                { onServiceClick(HomeService.FAMILY) }, Modifier.weight(1f))
            ServiceTile(Icons.Rounded.Bookmarks, R.string.service_places, R.string.service_places_desc,
                { onServiceClick(HomeService.PLACES) }, Modifier.weight(1f))
        }
    }
}

/**
 * The level of alert where the user is, from the worst active grade (none: all clear), and how
 * the app hears of alerts: live, offline, or by periodic checks.
 */
@Composable
private fun StatusCard(worst: Int?, live: Boolean, online: Boolean) {
    // Maps the worst grade to a title and detail. Null is clear, 1 or lower is information, 2 is
    // advisory, 3 is warning, 4 is critical, and anything above 4 is emergency. Grades 3 and up
    // share one detail text.
    val (title, detail) = when {
        worst == null -> R.string.home_status_clear to R.string.home_status_clear_detail
        worst <= 1 -> R.string.home_status_information to R.string.home_status_information_detail
        worst == 2 -> R.string.home_status_advisory to R.string.home_status_advisory_detail
        worst == 3 -> R.string.home_status_warning to R.string.home_status_alert_detail
        worst == 4 -> R.string.home_status_critical to R.string.home_status_alert_detail
        else -> R.string.home_status_emergency to R.string.home_status_alert_detail
    }
    // The fallback to 1 only fills the call: with no alerts, the title uses the safe colour, not
    // this tone.
    val tone = severityTone(worst ?: 1)
    InarCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(
                stringResource(title),
                style = MaterialTheme.typography.headlineSmall,
                color = if (worst == null) MaterialTheme.inar.safe else tone.text,
            )
            Text(
                stringResource(detail),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.inar.muted,
                modifier = Modifier.padding(top = 4.dp),
            )
            Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                // The green dot needs both flags, so live true while offline shows no dot.
                if (live && online) {
                    LiveDot(LiveGreen)
                    Spacer(Modifier.width(6.dp))
                }
                Text(
                    stringResource(
                        when {
                            // Offline takes precedence over live, so a live flag reads as offline
                            // when there is no connection. Otherwise the line says live or
                            // periodic checks.
                            !online -> R.string.home_state_offline
                            live -> R.string.live_indicator
                            else -> R.string.home_state_periodic
                        },
                    ),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.inar.muted,
                )
            }
        }
    }
}

/** A service of the home tab: its icon, name and a line on what it does. */
@Composable
private fun ServiceTile(
    icon: ImageVector,
    title: Int,
    description: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole card is the click target.
    InarCard(modifier = modifier, onClick = onClick) {
        Column(Modifier.fillMaxWidth().padding(14.dp)) {
            IconBadge(icon = icon, size = 40.dp)
            Text(
                stringResource(title),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.inar.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 12.dp),
            )
            // minLines and maxLines of 2 fix the description at two lines, so tiles side by side
            // keep the same height whatever its length.
            Text(
                stringResource(description),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.inar.muted,
                maxLines = 2,
                minLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}
