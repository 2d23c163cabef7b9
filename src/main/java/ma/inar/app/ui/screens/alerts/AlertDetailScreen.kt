/*
 * Shows one alert's detail page from the state of AlertDetailViewModel: a spinner while loading,
 * an empty state when no alert came back, and otherwise the full content. AlertDetailScreen
 * collects the UI state and the region names. It hands plain values and two callbacks built from
 * the view model to the private AlertDetailContent. That function derives the grade, its tone, the
 * texts in the view model's language, the next grade's instructions and the place. It lays them
 * out in one scrolling column that ends with the acknowledge and mark-safe buttons, and
 * formatDateTime renders the issue and expiry times.
 */
package ma.inar.app.ui.screens.alerts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import ma.inar.app.R
import ma.inar.app.domain.model.Alert
import ma.inar.app.ui.components.AlertPhotosRow
import ma.inar.app.ui.components.CategoryTile
import ma.inar.app.ui.components.EmptyState
import ma.inar.app.ui.components.Eyebrow
import ma.inar.app.ui.components.InarCard
import ma.inar.app.ui.components.SeverityPill
import ma.inar.app.ui.components.categoryLabel
import ma.inar.app.ui.components.screenGutter
import ma.inar.app.ui.components.severityTone
import ma.inar.app.ui.theme.inar
import org.osmdroid.util.GeoPoint

/**
 * One alert in full: its grade and status, title and issuer, times, photos, what to do, the
 * description, the affected area on a zone map, and the acknowledge and mark-safe actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlertDetailScreen(
    onBack: () -> Unit,
    viewModel: AlertDetailViewModel = hiltViewModel(),
) {
    // Both flows are collected as state, so each new value recomposes the screen; the region names
    // arrive apart from the alert and only feed the place text.
    val state by viewModel.uiState.collectAsState()
    val regionNames by viewModel.regionNames.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            Icons.AutoMirrored.Rounded.ArrowBack,
                            contentDescription = stringResource(R.string.detail_back),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.inar.paper),
            )
        },
        containerColor = MaterialTheme.inar.paper,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            val alert = state.alert
            // Loading is checked first, so while isLoading is true the spinner shows even if an
            // alert is already set; a null alert counts as not found only once loading has ended.
            when {
                state.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                alert == null -> EmptyState(
                    icon = Icons.Rounded.Info,
                    text = stringResource(R.string.detail_alert_not_found),
                    modifier = Modifier.align(Alignment.Center),
                )
                else -> AlertDetailContent(
                    alert = alert,
                    isMarkingSafe = state.isMarkingSafe,
                    markedSafe = state.markedSafe,
                    isAcknowledged = state.isAcknowledged,
                    onMarkSafe = AlertDetailScreenMarkSafeAction(viewModel),
                    onAcknowledge = AlertDetailScreenAcknowledgeAction(viewModel),
                    language = viewModel.language,
                    regionNames = regionNames,
                    signedIn = viewModel.isAuthenticated(),
                    userLocation = if (viewModel.hasLocation) {
                        // The coordinates are read only when hasLocation is true; otherwise
                        // AlertZoneMap receives null.
                        GeoPoint(viewModel.userLatitude, viewModel.userLongitude)
                    } else {
                        null
                    },
                )
            }
        }
    }
}

@Composable
private fun AlertDetailContent(
    alert: Alert,
    isMarkingSafe: Boolean,
    markedSafe: Boolean,
    isAcknowledged: Boolean,
    onMarkSafe: () -> Unit,
    onAcknowledge: () -> Unit,
    language: String,
    regionNames: Map<String, String>,
    signedIn: Boolean,
    userLocation: GeoPoint?,
) {
    // This grade drives the category tile, the pill, the text tone, the grade number and the
    // search for the next grade's instructions.
    val grade = alert.effectiveSeverity
    val tone = severityTone(grade)
    // The first locale of the current configuration formats the dates; it is read through
    // LocalConfiguration, so a configuration change recomposes with the new one.
    val locale = LocalConfiguration.current.locales[0]
    // Instructions and description are resolved for the view model's language; either may be null
    // or blank, which hides its section further down.
    val instructions = alert.displayedInstructions(language)
    val description = alert.displayedDescription(language)
    // The instructions of the nearest higher grade the alert carries, for when the grade rises.
    val higher = alert.gradeContent.filterKeys { it > grade }.minByOrNull { it.key }
        ?.value?.instructions?.resolve(language)
    // alertPlace combines the alert with the collected region names; an empty text drops only the
    // place line, not the affected-area heading or the map.
    val place = alertPlace(alert, regionNames)
    // Keyed on the alert, so the shown images are worked out again only when a different alert
    // value arrives, not on every recomposition.
    val photos = remember(alert) { alert.shownImages() }

    // The padding comes after verticalScroll, so the 32 dp bottom margin is part of the scrolled
    // content and shows below the buttons at the end.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = screenGutter, end = screenGutter, bottom = 32.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CategoryTile(alert.category, grade)
            Column(Modifier.padding(start = 12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SeverityPill(grade)
                    // The status is lowercased before matching, so Issued and ISSUED both pick the
                    // issued label; any value other than issued or updated, an unknown one
                    // included, shows the resolved label.
                    Text(
                        stringResource(
                            when (alert.status.lowercase()) {
                                "issued" -> R.string.detail_status_issued
                                "updated" -> R.string.detail_status_updated
                                else -> R.string.detail_status_resolved
                            },
                        ),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.inar.muted,
                        modifier = Modifier.padding(start = 8.dp),
                    )
                }
                Text(
                    categoryLabel(alert.category),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.inar.muted,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
        // A null title renders as an empty heading, so the lines below keep their place.
        Text(
            alert.localizedTitle(language).orEmpty(),
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.inar.ink,
            modifier = Modifier.padding(top = 14.dp).semantics { heading() },
        )
        // The issuer line appears only when issuer returns a value for the language.
        alert.issuer(language)?.let { IssuerLine(it) }
        // Two lets: the line is skipped both when issuedAt is null and when formatDateTime cannot
        // read it.
        alert.issuedAt?.let { formatDateTime(it, locale) }?.let {
            Text(
                stringResource(R.string.detail_issued_at, it),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.inar.muted,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        // Same rule as the issue time; without top padding this line sits directly under it.
        alert.expiresAt?.let { formatDateTime(it, locale) }?.let {
            Text(
                stringResource(R.string.detail_expires_at, it),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.inar.muted,
            )
        }

        // With no shown images, the photos heading is left out along with the row.
        if (photos.isNotEmpty()) {
            Eyebrow(stringResource(R.string.detail_photos), Modifier.padding(top = 20.dp, bottom = 8.dp))
            AlertPhotosRow(alertId = alert.id, images = photos)
        }

        // isNullOrBlank hides a section whose text is only whitespace, not just one that is
        // missing.
        if (!instructions.isNullOrBlank()) {
            Eyebrow(stringResource(R.string.detail_what_to_do), Modifier.padding(top = 20.dp, bottom = 8.dp))
            InarCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    instructions,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.inar.ink,
                    modifier = Modifier.padding(16.dp),
                )
            }
        }
        if (!description.isNullOrBlank()) {
            Eyebrow(stringResource(R.string.detail_description), Modifier.padding(top = 20.dp, bottom = 8.dp))
            Text(description, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.inar.ink)
        }

        // The grade heading and number are always shown, whatever texts the alert lacks.
        Eyebrow(stringResource(R.string.detail_grade_header), Modifier.padding(top = 20.dp, bottom = 4.dp))
        Text(
            stringResource(R.string.detail_grade_number, grade),
            style = MaterialTheme.typography.titleMedium,
            color = tone.text,
        )
        // higher holds the instructions of the smallest gradeContent key above the grade: with
        // grade 2 and keys 1, 3 and 4 it takes key 3's; with no key above 2, or blank instructions
        // there, this section is skipped.
        if (!higher.isNullOrBlank()) {
            Eyebrow(stringResource(R.string.detail_higher_grade_header), Modifier.padding(top = 16.dp, bottom = 4.dp))
            Text(higher, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.inar.ink)
        }

        Eyebrow(stringResource(R.string.detail_affected_area), Modifier.padding(top = 20.dp, bottom = 8.dp))
        if (place.text.isNotEmpty()) {
            Text(
                place.text,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.inar.ink,
                modifier = Modifier.padding(bottom = 8.dp),
            )
        }
        // The map is always drawn, at a fixed 240 dp height, even when the place text is empty.
        AlertZoneMap(
            alert = alert,
            userLocation = userLocation,
            modifier = Modifier.fillMaxWidth().height(240.dp),
        )

        Spacer(Modifier.height(24.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Once acknowledged, the button is disabled and shows a check before the acknowledged
            // label, so it cannot be pressed again.
            OutlinedButton(
                onClick = onAcknowledge,
                enabled = !isAcknowledged,
                modifier = Modifier.weight(1f),
            ) {
                if (isAcknowledged) {
                    Icon(Icons.Rounded.Check, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                }
                Text(
                    stringResource(
                        if (isAcknowledged) R.string.detail_acknowledged else R.string.detail_acknowledge,
                    ),
                )
            }
            // Marking oneself safe reaches the service, so it needs an account.
            if (signedIn) {
                // Disabled while a request is in flight and after the user is marked safe, so taps
                // cannot start a second request.
                Button(
                    onClick = onMarkSafe,
                    enabled = !markedSafe && !isMarkingSafe,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.inar.safe),
                    modifier = Modifier.weight(1f),
                ) {
                    // During the request the spinner takes the label's place; afterwards the label
                    // reads safe or mark safe, depending on markedSafe.
                    if (isMarkingSafe) {
                        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        Text(stringResource(if (markedSafe) R.string.safe else R.string.mark_safe))
                    }
                }
            }
        }
    }
}

/** An ISO instant as a short local date and time in [locale]; null when it can't be read. */
private fun formatDateTime(iso: String, locale: Locale): String? =
    runCatching {
        // The zone is set because an Instant has no date fields of its own, and a localized date
        // pattern needs a zone to convert it through; runCatching turns any parse or format
        // failure into null.
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
            .withLocale(locale)
            .withZone(ZoneId.systemDefault())
            .format(Instant.parse(iso))
    }.getOrNull()
