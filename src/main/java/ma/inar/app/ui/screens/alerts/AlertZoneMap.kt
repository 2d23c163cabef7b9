package ma.inar.app.ui.screens.alerts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.material3.MaterialTheme
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import ma.inar.app.R
import ma.inar.app.data.geo.ParsedZone
import ma.inar.app.domain.model.Alert
import ma.inar.app.ui.theme.inar
import ma.inar.app.ui.util.applyMapTheme
import ma.inar.app.ui.util.boundsOf
import ma.inar.app.ui.util.createLocationDotBitmap
import ma.inar.app.ui.util.drawnShapes
import ma.inar.app.ui.util.severityColor
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

/** Screen-pixel border around the zones fitted into view. */
private const val ZONE_BORDER_PX = 48

/** Zoom used when the alert has no drawable zone: the user's position, or Morocco. */
private const val FALLBACK_ZOOM = 6.0

/**
 * The affected area of one alert: each zone's drawn shapes in their grade's colour (the alert's
 * own grade for shapes without one), with the device location dot, framed on the zones and, when
 * known, the user's position.
 */
@Composable
fun AlertZoneMap(
    alert: Alert,
    userLocation: GeoPoint?,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val darkTheme = MaterialTheme.inar.isDark
    val description = stringResource(R.string.detail_affected_area)
    // Graded shapes first, ungraded ones last, so the later ones draw on top.
    val shapes = remember(alert.id, alert.zones) {
        alert.zones.flatMap { it.drawnShapes() }.sortedWith(AlertZoneMapGradeComparator())
    }

    val mapView = remember {
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            isTilesScaledToDpi = true
            zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        }
    }
    val locationOverlay = remember {
        val dot = createLocationDotBitmap(context)
        MyLocationNewOverlay(GpsMyLocationProvider(context), mapView).apply {
            setPersonIcon(dot)
            setDirectionIcon(dot)
            setPersonHotspot(dot.width / 2f, dot.height / 2f)
        }
    }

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
        lifecycleOwner.lifecycle.addObserver(observer)
        AlertZoneMapDisposable(locationOverlay, lifecycleOwner, observer, mapView)
    }

    // Frame the zones (and the user) once they are known; nothing to release afterwards.
    DisposableEffect(shapes, userLocation) {
        val box = boundsOf(shapes.map { it.shape } + listOfNotNull(userLocation?.let { ParsedZone.Circle(it, 0.0) }))
        if (box == null || shapes.isEmpty()) {
            mapView.controller.setZoom(FALLBACK_ZOOM)
            mapView.controller.setCenter(userLocation ?: GeoPoint(31.7917, -7.0926))
        } else {
            // Fitting needs the view's size, so before the first layout it waits for it.
            val fit = { mapView.zoomToBoundingBox(box.increaseByScale(1.3f), false, ZONE_BORDER_PX) }
            if (mapView.isLayoutOccurred) fit() else mapView.addOnFirstLayoutListener { _, _, _, _, _ -> fit() }
        }
        AlertZoneMapEmptyDisposable()
    }

    AndroidView(
        factory = { mapView },
        modifier = modifier
            .clip(MaterialTheme.shapes.large)
            .semantics { contentDescription = description },
        update = { view ->
            applyMapTheme(view, darkTheme)
            view.overlays.clear()
            view.overlays.add(locationOverlay)
            for (drawn in shapes) {
                val color = severityColor(drawn.grade ?: alert.severity)
                Polygon(view).apply {
                    when (val shape = drawn.shape) {
                        is ParsedZone.Polygon -> {
                            points = shape.points
                            if (shape.holes.isNotEmpty()) holes = shape.holes
                        }
                        is ParsedZone.Circle -> points = Polygon.pointsAsCircle(shape.center, shape.radiusMeters)
                    }
                    fillPaint.color = color.copy(alpha = 0.25f).toArgb()
                    outlinePaint.color = color.toArgb()
                    outlinePaint.strokeWidth = 4f
                    // The shapes are not tappable here.
                    setOnClickListener { _, _, _ -> true }
                }.also(view.overlays::add)
            }
            view.invalidate()
        },
    )
}
