/*
 * Shows alert zones, local-alert pins, bookmarks and the device location on an osmdroid MapView,
 * all drawn from the view model's uiState. Each new state recomposes the screen, and the
 * AndroidView update block then clears every overlay and rebuilds them in a fixed order. Taps on
 * zones, pins and bookmarks go back to the view model, and its selectedAlert and selectedBookmark
 * fields decide whether the preview sheet or the bookmark card appears over the map. The map view
 * and the location overlay are each created once and paused or resumed with the lifecycle.
 * showZoneOf fits one alert's zones into view for both pin taps and the sheet's area action.
 */
package ma.inar.app.ui.screens.map

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Report
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import ma.inar.app.R
import ma.inar.app.data.geo.ParsedZone
import ma.inar.app.ui.components.IconBadge
import ma.inar.app.ui.components.InarCard
import ma.inar.app.ui.theme.inar
import ma.inar.app.ui.util.applyMapTheme
import ma.inar.app.ui.util.boundsOf
import ma.inar.app.ui.util.createLocationDotBitmap
import ma.inar.app.ui.util.createZonePinBitmap
import ma.inar.app.ui.util.severityColor
import ma.inar.app.ui.util.severityLabel
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

/** Zoom used when recentering on the user. */
private const val RECENTER_ZOOM = 9.0

/** Screen-pixel border around a zone fitted into view. */
private const val ZONE_BORDER_PX = 96

/**
 * Map of the alert zones: polygons and circles per alert, one pin per
 * alert with local zones, bookmarks, and the device location dot.
 */
@Composable
fun AlertMapScreen(
    onAlertClick: (String) -> Unit,
    onNearbyReportsClick: () -> Unit,
    /** Region id → name map handed to the preview sheet. */
    regionNames: Map<String, String> = emptyMap(),
    viewModel: AlertMapViewModel = hiltViewModel(),
    modifier: Modifier = Modifier,
) {
    // Each new uiState value recomposes the screen, and that reruns the AndroidView update block,
    // so the overlays always follow the latest zones and bookmarks.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Resolved here because stringResource needs composition and the semantics lambda below is not
    // a composable scope.
    val mapContentDescription = stringResource(R.string.tab_map)
    // Read during composition and captured by the update lambda, so a theme change recomposes the
    // screen and reapplies the map theme.
    val darkTheme = MaterialTheme.inar.isDark

    // One MapView for the composable's lifetime; tiles scale with DPI and
    // the built-in zoom buttons are hidden.
    val mapView = remember {
        // remember has no key, so this view is built once with the context from the first
        // composition and reused by every later update.
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            isTilesScaledToDpi = true
            // Zoom stays available through pinch gestures, which the multi-touch setting above
            // enables.
            zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        }
    }

    // The location dot — enabled on RESUME, disabled on PAUSE.
    val locationOverlay = remember {
        // The same bitmap serves as both the still and the moving icon, so the dot looks the same
        // whether or not a bearing is known. The hotspot is the bitmap centre, for example (20,
        // 20) for a 40×40 dot, so its middle sits on the fix.
        val dot = createLocationDotBitmap(context)
        MyLocationNewOverlay(GpsMyLocationProvider(context), mapView).apply {
            setPersonIcon(dot)
            setDirectionIcon(dot)
            setPersonHotspot(dot.width / 2f, dot.height / 2f)
            // Location is switched on when the overlay is created, before any resume event
            // arrives, and ON_RESUME switches it on again.
            enableMyLocation()
        }
    }

    // Keyed on the lifecycle owner, so a new owner disposes the old effect and registers a fresh
    // observer. The block's last expression must be the DisposableEffectResult, and
    // MapDisposableEffect builds it from the overlay, owner, observer and map view.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    mapView.onResume()
                    locationOverlay.enableMyLocation()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    mapView.onPause()
                    locationOverlay.disableMyLocation()
                }
                else -> Unit
            }
        }
        // An observer added while the lifecycle is already resumed first receives the catch-up
        // events, so ON_RESUME runs at once and the map starts live.
        lifecycleOwner.lifecycle.addObserver(observer)
        MapDisposableEffect(locationOverlay, lifecycleOwner, observer, mapView)
    }

    // Local zones grouped by alert into one pin at the centre of their
    // bounds; colour by the worst grade among that alert's local zones.
    val localPins = remember(state.zones) {
        // Recomputed only when the zones list changes. For example, alert A with local zones of
        // severity 2 and 3 plus alert B with no local zone gives one pin for A, at the centre of
        // both zones' bounds, coloured by the severity-3 stroke. An alert whose bounds come back
        // null gets no pin.
        state.zones
            .filter { it.isLocal }
            .groupBy { it.alertId }
            .mapNotNull { (alertId, zones) ->
                val boundingBox = boundsOf(zones.map { it.zone }) ?: return@mapNotNull null
                // groupBy never makes an empty group, so maxBy always has a zone.
                // centerWithDateLine gives a correct centre even for boxes that cross the
                // antimeridian.
                val worst = zones.maxBy { it.severity }
                LocalZonePin(alertId, boundingBox.centerWithDateLine, worst.strokeColor.toArgb())
            }
    }
    // Pin drawables cached by colour across map updates.
    val pinIcons = remember { mutableMapOf<Int, Drawable>() }

    // Fly (never snap) to the model-driven camera target whenever it
    // changes.
    LaunchedEffect(state.cameraGeoPoint, state.cameraZoom) {
        // Runs on first composition and again whenever either key changes, so the camera starts at
        // the model's target and later moves with a 500 ms animation.
        mapView.controller.animateTo(state.cameraGeoPoint, state.cameraZoom.toDouble(), 500L)
    }

    // Children stack in order, so the legend, buttons, preview sheet and bookmark card all draw
    // over the map.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The factory hands back the remembered view instead of building one, so the lifecycle
        // observer and the overlays all act on the same MapView.
        AndroidView(
            factory = { mapView },
            modifier = Modifier
                .fillMaxSize()
                .semantics { contentDescription = mapContentDescription },
            update = { view ->
                // Apply the theme, then rebuild every overlay from the
                // current state.
                applyMapTheme(view, darkTheme)
                view.overlays.clear()
                view.overlays.add(locationOverlay)
                for (mapZone in state.zones) {
                    // Overlays draw in list order, so the location dot lies under the zones, the
                    // pins lie above the zones, and the bookmarks come last on top. Clearing and
                    // rebuilding on every update ensures no shape from an earlier state survives.
                    when (val parsed = mapZone.zone) {
                        is ParsedZone.Polygon -> Polygon(view).apply {
                            points = parsed.points
                            // Holes are set only when the zone has some, so a plain polygon keeps
                            // the default.
                            if (parsed.holes.isNotEmpty()) holes = parsed.holes
                            fillPaint.color = mapZone.fillColor.toArgb()
                            outlinePaint.color = mapZone.strokeColor.toArgb()
                            outlinePaint.strokeWidth = 4f
                            // Returning true marks the tap as handled, so it does not fall through
                            // to the map or to overlays underneath.
                            setOnClickListener { _, _, _ ->
                                viewModel.onZoneTapped(mapZone.alertId)
                                true
                            }
                        }

                        is ParsedZone.Circle -> Polygon(view).apply {
                            // The circle is approximated as a polygon of points around the centre
                            // at the radius in metres. From there it gets the same colours, width
                            // and tap handling as a real polygon.
                            points = Polygon.pointsAsCircle(parsed.center, parsed.radiusMeters)
                            fillPaint.color = mapZone.fillColor.toArgb()
                            outlinePaint.color = mapZone.strokeColor.toArgb()
                            outlinePaint.strokeWidth = 4f
                            setOnClickListener { _, _, _ ->
                                viewModel.onZoneTapped(mapZone.alertId)
                                true
                            }
                        }
                    }.also(view.overlays::add)
                }
                // Local alerts: a pin at the centre of their bounded area;
                // tapping zooms to the area and shows its preview sheet.
                for (pin in localPins) {
                    Marker(view).apply {
                        position = pin.position
                        // Alerts sharing a worst colour share one drawable, and the bitmap is
                        // created only the first time a colour is seen. The cache lives across
                        // updates, so rebuilding overlays does not redraw bitmaps.
                        icon = pinIcons.getOrPut(pin.argb) {
                            BitmapDrawable(context.resources, createZonePinBitmap(context, pin.argb))
                        }
                        // A centred anchor puts the pin's middle on the zone centre rather than
                        // its tip.
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                        // No info bubble for alert pins.
                        infoWindow = null
                        // The state captured here is the one from this rebuild. Since each update
                        // rebuilds every marker, a tap always uses the zones of the latest update.
                        setOnMarkerClickListener { _, _ ->
                            // Zoom to the area and open its preview sheet,
                            // like a zone-polygon tap.
                            showZoneOf(mapView, state, pin.alertId)
                            viewModel.onZoneTapped(pin.alertId)
                            true
                        }
                    }.also(view.overlays::add)
                }
                // Bookmarks on top of everything: name and note as the
                // marker's title and snippet; a tap opens the bookmark card.
                for (bookmark in state.bookmarks) {
                    // Bookmarks are added after the zones and pins so that they draw above both.
                    Marker(view).apply {
                        position = bookmark.position
                        title = bookmark.name
                        snippet = bookmark.note
                        // A bottom anchor puts the marker's lower edge on the bookmarked point.
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                        setOnMarkerClickListener { _, _ ->
                            viewModel.onBookmarkTapped(bookmark)
                            true
                        }
                    }.also(view.overlays::add)
                }
                view.invalidate()
            },
        )

        // Counts distinct alerts rather than zones, so three zones from two alerts gives 2. Grades
        // are deduplicated and ordered highest first, so [1, 3, 3, 2] becomes [3, 2, 1]. The local
        // count is the number of pins, which leaves out local alerts with no bounds.
        val alertCount = state.zones.map { it.alertId }.distinct().size
        val legendGrades = state.zones.map { it.severity }.distinct().sortedDescending()
        val localAlertCount = localPins.size

        MapLegend(
            alertCount = alertCount,
            grades = legendGrades,
            localCount = localAlertCount,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(horizontal = 16.dp, vertical = 12.dp),
        )

        // Stacked bottom-end: the position recenter (only once a location
        // is known) above the nearby-reports button.
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.End,
        ) {
            // The recenter button appears only once a location is known. It flies to the location
            // captured at this composition, at the fixed recenter zoom.
            state.userLocation?.let { location ->
                SmallFloatingActionButton(
                    onClick = { mapView.controller.animateTo(location, RECENTER_ZOOM, 500L) },
                    shape = CircleShape,
                    containerColor = MaterialTheme.inar.card,
                    contentColor = MaterialTheme.inar.accent,
                ) { Icon(Icons.Rounded.LocationOn, contentDescription = null) }
            }
            // The nearby-reports button is always present, below the optional recenter button.
            ExtendedFloatingActionButton(
                text = { Text(stringResource(R.string.nearby_reports_fab)) },
                icon = { Icon(Icons.Rounded.Report, contentDescription = null) },
                onClick = onNearbyReportsClick,
                shape = CircleShape,
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            )
        }

        // Preview sheet over the map for the selected alert.
        state.selectedAlert?.let { selected ->
            val language = viewModel.language
            // Both actions clear the selection first, so the sheet closes before navigating away
            // or zooming. The zoom uses the state from this composition.
            AlertPreviewSheet(
                alert = selected,
                language = language,
                onAlertClick = {
                    viewModel.dismissSelection()
                    onAlertClick(selected.id)
                },
                onDismiss = viewModel::dismissSelection,
                regionNames = regionNames,
                onShowZone = {
                    // Close the sheet and zoom to the alert's zones.
                    viewModel.dismissSelection()
                    showZoneOf(mapView, state, selected.id)
                },
            )
        }

        // Bookmark info card; tapping it dismisses the selection.
        state.selectedBookmark?.let { bookmark ->
            InarCard(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp)
                    .wrapContentWidth(),
                onClick = viewModel::dismissSelection,
            ) {
                // The bookmark's name, with the note below it when there is one, sits beside a
                // bookmark badge.
                Row(
                    modifier = Modifier.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconBadge(icon = Icons.Rounded.Bookmark, size = 36.dp)
                    Column(modifier = Modifier.padding(start = 12.dp)) {
                        Text(
                            text = bookmark.name,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // A null, empty or whitespace-only note shows no second line.
                        bookmark.note?.takeIf { it.isNotBlank() }?.let { note ->
                            Text(
                                text = note,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.inar.muted,
                            )
                        }
                    }
                }
            }
        }

    }
}

/**
 * The map status card: the alert count, a legend of the shown severity
 * grades, and the count of local alerts.
 */
@Composable
private fun MapLegend(
    alertCount: Int,
    grades: List<Int>,
    localCount: Int,
    modifier: Modifier = Modifier,
) {
    // Has up to three lines, and the last two appear only when they have something to show.
    InarCard(modifier = modifier, shape = MaterialTheme.shapes.large) {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // The count is passed twice: once to pick the plural form and once as the value
            // formatted into it.
            Text(
                text = if (alertCount == 0) {
                    stringResource(R.string.map_no_alerts)
                } else {
                    pluralStringResource(R.plurals.map_zone_count, alertCount, alertCount)
                },
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.inar.ink,
            )
            // With no zones there are no grades, and the swatch row is left out entirely.
            if (grades.isNotEmpty()) {
                Row(
                    modifier = Modifier.padding(top = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Swatches follow the order given, which the caller sorts highest first.
                    for (grade in grades) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier
                                    .size(8.dp)
                                    .background(severityColor(grade), CircleShape),
                            )
                            Text(
                                text = severityLabel(grade),
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.inar.muted,
                                modifier = Modifier.padding(start = 5.dp),
                            )
                        }
                    }
                }
            }
            // Shown only when at least one local pin exists.
            if (localCount > 0) {
                Text(
                    text = pluralStringResource(
                        R.plurals.map_local_count, localCount, localCount,
                    ),
                    modifier = Modifier.padding(top = 6.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.inar.muted,
                )
            }
        }
    }
}

/**
 * Fits one alert's zones into view, enlarged by 1.6 and with a pixel
 * border. Used by the local pin tap and the preview sheet's area action.
 */
private fun showZoneOf(view: MapView, state: AlertMapUiState, alertId: String) {
    // Combines the bounds of every zone of the alert, then grows the spans around the centre by
    // 1.6, so a box 10 km tall becomes 16 km. With no matching zones or no bounds, the map is left
    // unchanged. The zoom is animated and keeps a 96-pixel border.
    val boundingBox = boundsOf(state.zones.filter { it.alertId == alertId }.map { it.zone })
        ?.increaseByScale(1.6f)
        ?: return
    view.zoomToBoundingBox(boundingBox, true, ZONE_BORDER_PX)
}
