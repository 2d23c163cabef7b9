/*
 * Builds the Compose card that summarises one Alert in a list, plus two helpers it depends on.
 * regionSummary turns the alert's zone region codes into a short readable string. alertPlace uses
 * that summary, or the local zones when there is none, to produce the footer's place text and
 * whether it describes a local area. AlertCard derives tone and kind from effectiveSeverity, calls
 * alertPlace and IssuerLine, and lays out the rail, header, body, optional instruction panel,
 * footer and reason chip. alertPlace reads string resources, LocalConfiguration and remember, so
 * it can only be called during composition, as AlertCard does.
 */
package ma.inar.app.ui.screens.alerts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Adjust
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ma.inar.app.R
import ma.inar.app.domain.model.Alert
import ma.inar.app.ui.components.AlertKind
import ma.inar.app.ui.components.AlertPhotoThumbnail
import ma.inar.app.ui.components.CategoryTile
import ma.inar.app.ui.components.InarCard
import ma.inar.app.ui.components.SeverityPill
import ma.inar.app.ui.components.categoryLabel
import ma.inar.app.ui.components.severityTone
import ma.inar.app.ui.components.timeAgoLabel
import ma.inar.app.ui.theme.inar
import ma.inar.app.ui.util.extentMeters
import ma.inar.app.ui.util.formatDistance
import ma.inar.app.ui.util.hasCoastalBands
import ma.inar.app.ui.util.localZones
import ma.inar.app.ui.util.parsedLocalZones
import ma.inar.app.ui.util.severityLabel

/** Summary of the alert's distinct region names: up to two, then "+N" for the rest. */
fun Alert.regionSummary(regionNames: Map<String, String>): String {
    // Zones without a region code are dropped, and codes are de-duplicated before lookup. A code
    // missing from regionNames is shown as the raw code: codes [A, B, A] with only A mapped become
    // [nameA, B].
    val names = zones
        .mapNotNull { it.regionCode }.distinct()
        .map { regionNames[it] ?: it }
    // Three or more names keep the first two and count the rest: [X, Y, Z, W] gives "X, Y +2". An
    // empty result tells alertPlace to fall back to local zones.
    return when {
        names.isEmpty() -> ""
        names.size <= 2 -> names.joinToString(", ")
        else -> names.take(2).joinToString(", ") + " +" + (names.size - 2)
    }
}

/** The card strip's place line: a local hazard shows its scope, not a region. */
@Composable
fun alertPlace(alert: Alert, regionNames: Map<String, String>): AlertPlace {
    // Region names take precedence: if the summary is non-empty, the function returns before any
    // local-zone handling.
    val regions = alert.regionSummary(regionNames)
    if (regions.isNotEmpty()) {
        // Named zones exist — for coastal hazards say so.
        val text = if (alert.zones.any { it.hasCoastalBands })
            stringResource(R.string.zone_coast, regions) else regions
        return AlertPlace(text, isLocal = false)
    }
    // Reached only when no zone yields a region name.
    val local = alert.localZones
    // With no local zones the place is empty, and AlertCard then hides the place icon and text.
    if (local.isEmpty()) return AlertPlace("", false)
    // Distances use the first locale in the current configuration.
    val locale = LocalConfiguration.current.locales[0]
    // singleOrNull yields null for zero or several zones, so the radius wording applies only to
    // exactly one local zone that has a radius. A single zone without a radius falls through to
    // the extent.
    local.singleOrNull()?.radiusMeters?.let {
        return AlertPlace(
            stringResource(R.string.zone_radius, formatDistance(it.toDouble(), locale)),
            isLocal = true,
        )
    }
    // Overall extent of the local zones, recomputed only when the alert changes.
    val extent = remember(alert.id, alert.zones) { extentMeters(alert.parsedLocalZones()) }
    // A null extent falls back to the generic local wording without a distance.
    val text = if (extent == null) stringResource(R.string.zone_local)
    else stringResource(R.string.zone_local_extent, formatDistance(extent, locale))
    return AlertPlace(text, isLocal = true)
}

/**
 * Alert card: a left severity rail (ALERT cards only), the category tile, a
 * "▲" marker when the alert's severity is above the citizen-reported one,
 * the severity pill and relative time on one row, the title, the issuer, the
 * first shown photo as a thumbnail — and, for `prominent` cards, the
 * instruction text in a tinted "what to do" panel.
 */
@Composable
fun AlertCard(
    alert: Alert,
    language: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    regionNames: Map<String, String> = emptyMap(),
    prominent: Boolean = false,
) {
    // Tone, kind, tile and pill all follow effectiveSeverity. The raw severity is used only for
    // the ▲ marker below.
    val tone = severityTone(alert.effectiveSeverity)
    val kind = AlertKind.of(alert.effectiveSeverity)
    // A missing localized title renders as empty text rather than failing.
    val title = alert.localizedTitle(language).orEmpty()
    // The instruction text shown to citizens.
    val instructions = alert.displayedInstructions(language)
    // Computed on every composition. Only the extent inside alertPlace is remembered.
    val place = alertPlace(alert, regionNames)
    val category = categoryLabel(alert.category)
    InarCard(modifier = modifier.fillMaxWidth(), onClick = onClick) {
        // IntrinsicSize.Min gives the row a definite height equal to its tallest child, so the
        // rail's fillMaxHeight spans exactly the content column.
        Row(Modifier.height(IntrinsicSize.Min)) {
            // - Severity rail: spans the card; only ALERT-level cards carry it.
            if (kind == AlertKind.ALERT) {
                // Width is fixed at 5dp, and the colour is the solid shade of the
                // effective-severity tone.
                Box(
                    Modifier
                        .width(5.dp)
                        .fillMaxHeight()
                        .background(tone.solid),
                )
            }
            Column(Modifier.padding(14.dp)) {
                Row(verticalAlignment = Alignment.Top) {
                    CategoryTile(alert.category, alert.effectiveSeverity)
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives the text column all the width left after the tile and the
                    // fixed 60×80dp thumbnail.
                    Column(Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            SeverityPill(alert.effectiveSeverity)
                            // The marker appears only when a citizen severity exists and compares
                            // below the official severity. It then labels the official level in
                            // that level's own tone.
                            if (alert.citizenSeverity != null &&
                                alert.citizenSeverity < alert.severity
                            ) {
                                Text(
                                    "▲ " + severityLabel(alert.severity),
                                    Modifier.padding(start = 8.dp),
                                    color = severityTone(alert.severity).text,
                                    style = MaterialTheme.typography.labelSmall,
                                    maxLines = 1,
                                )
                            }
                            // The flexible spacer pushes the relative time to the row's end.
                            Spacer(Modifier.weight(1f))
                            Text(
                                timeAgoLabel(alert.issuedAt),
                                color = MaterialTheme.inar.muted,
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 1,
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                        // Long titles are cut at three lines with an ellipsis.
                        Text(
                            title,
                            color = MaterialTheme.inar.ink,
                            style = MaterialTheme.typography.titleMedium,
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // No issuer line is drawn when issuer returns null for this language.
                        alert.issuer(language)?.let { IssuerLine(it) }
                        // On regular cards the instructions sit under the title at two lines.
                        // Prominent cards skip this and show them in the panel below, so a card
                        // never shows them twice.
                        if (!prominent && !instructions.isNullOrBlank()) {
                            Spacer(Modifier.height(4.dp))
                            Text(
                                instructions,
                                color = MaterialTheme.inar.muted,
                                style = MaterialTheme.typography.bodyMedium,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    // First shown photo as a thumbnail beside the text.
                    alert.shownImages().firstOrNull()?.let { image ->
                        AlertPhotoThumbnail(
                            alertId = alert.id,
                            image = image,
                            modifier = Modifier.padding(start = 12.dp).size(60.dp, 80.dp),
                            hideWhenMissing = true,
                        )
                    }
                }
                // Prominent cards: a soft tone panel holding the "what to do"
                // instruction.
                if (prominent && !instructions.isNullOrBlank()) {
                    // Here the instructions get up to four lines instead of two.
                    Spacer(Modifier.height(12.dp))
                    // Clipping before the background makes the soft tint follow the rounded
                    // corners.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(tone.soft)
                            .padding(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The icon is decorative, so it has no content description; the "what to
                        // do" label carries the meaning.
                        Icon(
                            Icons.Rounded.Checklist,
                            contentDescription = null,
                            tint = tone.text,
                            modifier = Modifier.size(20.dp),
                        )
                        Column(Modifier.padding(start = 10.dp)) {
                            Text(
                                stringResource(R.string.detail_what_to_do),
                                color = tone.text,
                                style = MaterialTheme.typography.labelMedium,
                            )
                            Text(
                                instructions,
                                color = MaterialTheme.inar.ink,
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.padding(top = 2.dp),
                                maxLines = 4,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
                // The footer row always shows the category label, and the place follows it only
                // when there is text.
                Spacer(Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // - Category chip
                    Text(
                        category,
                        color = MaterialTheme.inar.muted,
                        style = MaterialTheme.typography.labelMedium,
                        maxLines = 1,
                    )
                    // isLocal picks the target-ring icon for local areas and the pin icon for
                    // named regions.
                    if (place.text.isNotEmpty()) {
                        // Local hazards show a target-ring: area, not a region.
                        val placeIcon =
                            if (place.isLocal) Icons.Rounded.Adjust else Icons.Rounded.Place
                        // The 14dp icon is padded 10dp from the category and 2dp from the place
                        // text.
                        Icon(
                            placeIcon, contentDescription = null,
                            tint = MaterialTheme.inar.muted,
                            modifier = Modifier
                                .padding(start = 10.dp, end = 2.dp)
                                .size(14.dp),
                        )
                        Text(
                            place.text,
                            color = MaterialTheme.inar.muted,
                            style = MaterialTheme.typography.labelMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // - A chip with the reason the alert is shown: from elsewhere,
                //   or from a followed region.
                val reason = when {
                    // isFromElsewhere is checked first, so an alert with both flags shows only the
                    // "from elsewhere" chip.
                    alert.isFromElsewhere -> R.string.alert_from_elsewhere
                    alert.isFromFollowedRegion -> R.string.alert_from_followed_region
                    else -> null
                }
                // When neither flag holds, no chip is drawn.
                reason?.let {
                    // RoundedCornerShape(50) rounds the corners by 50 percent, giving a pill
                    // behind the text at 10% primary alpha.
                    Text(
                        stringResource(it),
                        Modifier
                            .padding(top = 6.dp)
                            .background(
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.10f),
                                RoundedCornerShape(50),
                            )
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/**
 * The message's issuer, shown after a verified badge in the accent colour.
 */
@Composable
fun IssuerLine(issuer: String, modifier: Modifier = Modifier) {
    // The 4dp top padding is appended to the caller's modifier, so a passed modifier is applied
    // before it.
    Row(modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Rounded.Verified,
                contentDescription = null,
                tint = MaterialTheme.inar.accent,
                modifier = Modifier.size(14.dp),
            )
            // The issuer is kept to one accent-coloured line and ellipsized when it would
            // overflow.
            Text(
                issuer,
                color = MaterialTheme.inar.accent,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 4.dp),
            )
        }
}
