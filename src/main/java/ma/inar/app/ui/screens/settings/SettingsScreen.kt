/*
 * Lays out the app's preferences as a scrolling column of titled cards, reading one state snapshot
 * collected from the view model's uiState, while most controls send a change straight to a view
 * model setter. The State holder, not just its value, goes to the block helpers for quiet hours,
 * regions, the overlay bubble, the watch and the map cache. Those blocks are then invoked in the
 * enclosing card's column scope. Group, SwitchRow, Choices and Interval give settings a common
 * layout, and the internal sections take plain values and callbacks rather than the view model. On
 * each resume, regions and the battery exemption are read again.
 */
package ma.inar.app.ui.screens.settings

import android.app.TimePickerDialog
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import java.text.DateFormat
import java.util.Date
import ma.inar.app.R
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.local.WatchSettings
import ma.inar.app.ui.components.Eyebrow
import ma.inar.app.ui.components.InarCard
import ma.inar.app.ui.components.screenGutter
import ma.inar.app.ui.theme.inar
import ma.inar.app.ui.util.APP_LANGUAGES
import ma.inar.app.ui.util.BatteryExemption
import ma.inar.app.ui.util.applyAppLanguage

/**
 * Every preference of the app, each saved as it changes: which alerts reach the user, regions,
 * display, the background watch and sync, the offline map cache, and the way to About.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onRegionSelection: () -> Unit,
    onAbout: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // Collecting as State makes this composable recompose whenever uiState emits, since value is
    // read right here; the holder itself is handed on to the block helpers below.
    val stateDelegate = viewModel.uiState.collectAsState()
    val state = stateDelegate.value
    // Back from the region selection or the battery dialog: read again what may have changed.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.reloadRegions()
        viewModel.refreshBatteryExemption()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = stringResource(R.string.detail_back))
                    }
                },
            )
        },
        containerColor = MaterialTheme.inar.paper,
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(start = screenGutter, end = screenGutter, bottom = 28.dp),
        ) {
            // The outcome of the last upload of the preferences.
            when {
                // The first true branch wins: a sync in progress hides any error, an error hides
                // the offline notice, and with none of the three nothing is shown.
                state.isSyncing -> Notice(stringResource(R.string.syncing))
                state.syncError != null -> Row(verticalAlignment = Alignment.CenterVertically) {
                    Notice(stringResource(R.string.settings_sync_error), Modifier.weight(1f))
                    // remember keyed on the view model keeps one handler instance across
                    // recompositions and builds a new one only if a different view model arrives.
                    TextButton(onClick = remember(viewModel) { ClearSyncErrorAction(viewModel) }) {
                        Text(stringResource(R.string.overlay_dismiss))
                    }
                }
                state.isOffline -> Notice(stringResource(R.string.settings_saved_offline))
            }

            Group(stringResource(R.string.settings_group_received)) {
                // Levels 1 to 4 pair with their labels; a chip is marked when its level equals
                // state.severityFilter, so a stored 3 marks the warning-and-above chip, and a
                // value outside 1..4 marks none.
                Choices(
                    title = stringResource(R.string.settings_severity),
                    options = listOf(
                        1 to R.string.severity_all,
                        2 to R.string.severity_advisory_plus,
                        3 to R.string.severity_warning_plus,
                        4 to R.string.severity_critical_only,
                    ).map { (level, label) -> level to stringResource(label) },
                    selected = state.severityFilter,
                    onSelect = viewModel::setSeverityFilter,
                )
                GroupDivider()
                // This column already pads 16dp, so each SwitchRow below is built with padded =
                // false and adds only 4dp above and below.
                Column(Modifier.padding(16.dp)) {
                    Text(stringResource(R.string.settings_categories), style = MaterialTheme.typography.titleSmall)
                    // A switch is on when its code is in state.categories; the Boolean the row
                    // passes is dropped and toggleCategory gets only the code, leaving the new
                    // membership to the view model.
                    CATEGORIES.forEach { (code, label) ->
                        SwitchRow(
                            title = stringResource(label),
                            checked = code in state.categories,
                            onCheckedChange = { viewModel.toggleCategory(code) },
                            padded = false,
                        )
                    }
                }
                GroupDivider()
                QuietHoursBlock(viewModel, stateDelegate)
            }

            Group(stringResource(R.string.settings_regions)) {
                RegionsBlock(onRegionSelection, viewModel, stateDelegate)
            }

            Group(stringResource(R.string.settings_beyond_title)) {
                SwitchRow(
                    title = stringResource(R.string.settings_followed_always),
                    description = stringResource(R.string.settings_followed_always_hint),
                    checked = state.followedRegionsAlways,
                    onCheckedChange = remember(viewModel) { FollowedRegionsAlwaysSetter(viewModel) },
                )
                GroupDivider()
                // The options are DevicePreferences constants, so the marked chip is the one equal
                // to state.elsewhereWarnings.
                Choices(
                    title = stringResource(R.string.settings_elsewhere_title),
                    description = stringResource(R.string.settings_elsewhere_hint),
                    options = listOf(
                        DevicePreferences.ELSEWHERE_NONE to stringResource(R.string.settings_elsewhere_none),
                        DevicePreferences.ELSEWHERE_FEED to stringResource(R.string.settings_elsewhere_feed),
                        DevicePreferences.ELSEWHERE_NOTIFY to stringResource(R.string.settings_elsewhere_notify),
                    ),
                    selected = state.elsewhereWarnings,
                    onSelect = viewModel::setElsewhereWarnings,
                )
            }

            Group(stringResource(R.string.settings_group_display)) {
                // The language is both saved through the view model and applied at once with
                // applyAppLanguage; the theme below is only saved.
                Choices(
                    title = stringResource(R.string.settings_language),
                    options = APP_LANGUAGES,
                    selected = state.language,
                    onSelect = { code ->
                        viewModel.setLanguage(code)
                        applyAppLanguage(code)
                    },
                )
                GroupDivider()
                Choices(
                    title = stringResource(R.string.settings_theme),
                    options = listOf(
                        DevicePreferences.THEME_SYSTEM to stringResource(R.string.theme_system),
                        DevicePreferences.THEME_LIGHT to stringResource(R.string.theme_light),
                        DevicePreferences.THEME_DARK to stringResource(R.string.theme_dark),
                    ),
                    selected = state.themeMode,
                    onSelect = viewModel::setThemeMode,
                )
                GroupDivider()
                // OverlayBubbleGroupContent returns a block that is called here with this, the
                // card's ColumnScope, so its rows land inside the card as if written in place.
                OverlayBubbleGroupContent(viewModel, stateDelegate)(this)
            }

            Group(stringResource(R.string.settings_background_sync)) {
                WatchGroupContent(viewModel, stateDelegate)(this)
            }

            Group(stringResource(R.string.offline_maps)) {
                Column(Modifier.padding(16.dp)) {
                    // Here this is the scope of the padded inner Column, so the map cache content
                    // gets 16dp around it while the card itself adds none.
                    MapCacheGroupContent(viewModel, stateDelegate)(this)
                }
            }

            // The About card keeps the 24dp top gap of a Group but has no eyebrow title; its
            // content is invoked in the card's scope like the blocks above.
            InarCard(modifier = Modifier.fillMaxWidth().padding(top = 24.dp)) {
                AboutRowContent(onAbout)(this)
            }
        }
    }
}

/** The categories of alert one can receive, with their labels. */
private val CATEGORIES = listOf(
    "seismic" to R.string.category_seismic,
    "meteorological" to R.string.category_meteorological,
    "hydrological" to R.string.category_hydrological,
    "fire" to R.string.category_fire,
    "public_health" to R.string.category_public_health,
    "industrial_hazmat" to R.string.category_industrial_hazmat,
    "public_safety" to R.string.category_public_safety,
    "infrastructure" to R.string.category_infrastructure,
)

/** A titled card of settings. */
@Composable
private fun Group(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The title sits above the card, outside it; the content lambda becomes the card's content, so
    // the caller's rows run in the card's column scope.
    Eyebrow(title, Modifier.padding(top = 24.dp, bottom = 10.dp))
    InarCard(modifier = Modifier.fillMaxWidth(), content = content)
}

/** The line between two settings of a group. */
@Composable
internal fun GroupDivider() {
    HorizontalDivider(thickness = 1.dp, color = MaterialTheme.inar.line)
}

@Composable
private fun Notice(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first and the 8dp top padding is chained after it, so a weight
    // passed in, as for the sync error row, still applies.
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.inar.muted,
        modifier = modifier.padding(top = 8.dp),
    )
}

/** A setting with a switch; the whole row toggles it. */
@Composable
private fun SwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    description: String? = null,
    padded: Boolean = true,
) {
    // toggleable on the whole row makes any tap call onCheckedChange with the opposite of checked
    // and gives the row the Switch role; padded false trims the padding to 0dp sideways and 4dp up
    // and down, for rows inside an already padded column.
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(horizontal = if (padded) 16.dp else 0.dp, vertical = if (padded) 12.dp else 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column takes all width left beside the switch, so a long title wraps instead of
        // pushing the switch off the row.
        Column(Modifier.weight(1f).padding(end = 12.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.inar.ink)
            description?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.inar.muted)
            }
        }
        // With onCheckedChange null the switch only shows the value and takes no clicks of its
        // own, so the row stays the single click target and a tap is not handled twice.
        Switch(checked = checked, onCheckedChange = null)
    }
}

/** A setting chosen among a few values, as a row of chips. */
@Composable
private fun <T> Choices(
    title: String,
    options: List<Pair<T, String>>,
    selected: T,
    onSelect: (T) -> Unit,
    description: String? = null,
) {
    Column(Modifier.padding(16.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.inar.ink)
        description?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.inar.muted)
        }
        // The chips scroll sideways rather than wrap, so an option list wider than the card stays
        // on one line.
        Row(
            Modifier.horizontalScroll(rememberScrollState()).padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A chip is marked when its value equals selected; clicking calls onSelect even for
            // the chip already marked, so a setter can receive the same value again.
            options.forEach { (value, label) ->
                FilterChip(
                    selected = value == selected,
                    onClick = { onSelect(value) },
                    label = { Text(label) },
                )
            }
        }
    }
}

/** The alert bubble over other apps, on or off. */
@Composable
internal fun BubbleToggle(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    SwitchRow(
        title = stringResource(R.string.bubble_enable),
        description = stringResource(R.string.bubble_description),
        checked = checked,
        onCheckedChange = onCheckedChange,
    )
}

/** Quiet hours: on or off, and the "HH:mm" times they start and end, picked from a clock. */
@Composable
internal fun QuietHoursSection(
    enabled: Boolean,
    start: String,
    end: String,
    onEnabledChange: (Boolean) -> Unit,
    onStartChange: (String) -> Unit,
    onEndChange: (String) -> Unit,
) {
    val context = LocalContext.current
    // pick reads the current "HH:mm" value to seed the dialog: "22:30" opens at 22 and 30, and a
    // part that is not a number becomes 0, so "" opens at 00:00. The picked time is written back
    // zero-padded, 7 and 5 giving "07:05".
    fun pick(current: String, onPicked: (String) -> Unit) {
        val hour = current.substringBefore(':').toIntOrNull() ?: 0
        val minute = current.substringAfter(':').toIntOrNull() ?: 0
        // The last argument true asks for a 24-hour clock, matching the "HH:mm" text; the dialog
        // is built anew and shown on each click, not remembered.
        TimePickerDialog(
            context,
            { _, h, m -> onPicked("%02d:%02d".format(h, m)) },
            hour,
            minute,
            true,
        ).show()
    }
    SwitchRow(
        title = stringResource(R.string.settings_quiet_hours),
        description = stringResource(R.string.quiet_hours_enable),
        checked = enabled,
        onCheckedChange = onEnabledChange,
    )
    // The time buttons and the safety notice appear only while quiet hours are on; the start and
    // end still arrive when off but are not shown.
    if (enabled) {
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = { pick(start, onStartChange) }, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.quiet_hours_start) + "  " + start)
            }
            OutlinedButton(onClick = { pick(end, onEndChange) }, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.quiet_hours_end) + "  " + end)
            }
        }
        Text(
            stringResource(R.string.quiet_hours_safety_notice),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.inar.muted,
            modifier = Modifier.padding(16.dp),
        )
    }
}

/**
 * The background watch: on or off, the check intervals while the app is open and while it is
 * closed, whether the shorter one applies everywhere, and the battery exemption it needs.
 */
@Composable
internal fun AlertWatchSection(
    enabled: Boolean,
    syncSecondsForeground: Int,
    backgroundSyncMinutes: Int,
    applyIntervalEverywhere: Boolean,
    batteryExemptGranted: Boolean,
    onWatchToggled: (Boolean) -> Unit,
    onSecondsChanged: (Int) -> Unit,
    onBackgroundChanged: (Int) -> Unit,
    onApplyEverywhereChanged: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    // The description follows the switch: the usual description while on, a warning while off.
    SwitchRow(
        title = stringResource(R.string.watch_enable),
        description = stringResource(
            if (enabled) R.string.watch_description else R.string.watch_off_warning,
        ),
        checked = enabled,
        onCheckedChange = onWatchToggled,
    )
    // Both sliders are shown and can be changed whether or not the watch is on; each label is
    // formatted from the current value, in seconds here and in minutes below.
    Interval(
        title = stringResource(R.string.watch_foreground_interval),
        explanation = stringResource(R.string.watch_foreground_explanation),
        label = stringResource(R.string.watch_interval_seconds, syncSecondsForeground),
        value = syncSecondsForeground,
        range = WatchSettings.FOREGROUND_SECONDS,
        onChange = onSecondsChanged,
    )
    Interval(
        title = stringResource(R.string.watch_background_interval),
        explanation = stringResource(R.string.watch_background_explanation),
        label = stringResource(R.string.watch_interval_minutes, backgroundSyncMinutes),
        value = backgroundSyncMinutes,
        range = WatchSettings.BACKGROUND_MINUTES,
        onChange = onBackgroundChanged,
    )
    SwitchRow(
        title = stringResource(R.string.watch_everywhere),
        description = stringResource(R.string.watch_everywhere_cost),
        checked = applyIntervalEverywhere,
        onCheckedChange = onApplyEverywhereChanged,
    )
    // The exemption block shows only while it is not granted; after a return from the system
    // screen, the resume effect in SettingsScreen asks the view model to read it again.
    if (!batteryExemptGranted) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.watch_battery_exemption), style = MaterialTheme.typography.titleSmall)
            Text(
                stringResource(R.string.watch_battery_exemption_explanation),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.inar.muted,
            )
            OutlinedButton(onClick = { BatteryExemption.request(context) }, modifier = Modifier.padding(top = 8.dp)) {
                Text(stringResource(R.string.watch_battery_exemption))
            }
        }
    }
}

/** An interval setting: its title and value, a slider over [range] in whole steps, and what it does. */
@Composable
private fun Interval(
    title: String,
    explanation: String,
    label: String,
    value: Int,
    range: IntRange,
    onChange: (Int) -> Unit,
) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row {
            Text(title, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            Text(label, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.inar.accent)
        }
        // steps counts the stops between the two ends, so last - first - 1 gives one stop per
        // whole number: a range of 15..60 gives 44 steps and 46 positions. A one-value range would
        // give -1, hence the floor at 0. The slider's float is rounded back to an Int before
        // onChange.
        Slider(
            value = value.toFloat(),
            onValueChange = { onChange(Math.round(it)) },
            valueRange = range.first.toFloat()..range.last.toFloat(),
            steps = (range.last - range.first - 1).coerceAtLeast(0),
        )
        Text(explanation, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.inar.muted)
    }
}

/** When the alerts were last synced, and a way to sync now. */
@Composable
internal fun SyncStatusSection(lastSyncTimestamp: Long, onSyncNow: () -> Unit) {
    // A timestamp of 0 or below means no sync yet; any other value is taken by Date as
    // milliseconds since the epoch and shown in the short date and time style of the default
    // locale.
    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            if (lastSyncTimestamp > 0L) {
                stringResource(
                    R.string.sync_status_format,
                    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(lastSyncTimestamp)),
                )
            } else {
                stringResource(R.string.sync_status_never)
            },
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(1f),
        )
        OutlinedButton(onClick = onSyncNow) { Text(stringResource(R.string.sync_now)) }
    }
}
