package ma.inar.app.ui.util

import ma.inar.app.data.geo.GeoJsonParser
import ma.inar.app.data.geo.ParsedZone
import ma.inar.app.domain.model.Alert
import ma.inar.app.domain.model.AlertZone
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import java.util.Locale
import kotlin.math.roundToInt

/**
 * An alert zone is local exactly when it carries no region code.
 */
val AlertZone.isLocal: Boolean
    get() = regionCode == null

/** The local zones of an alert. */
val Alert.localZones: List<AlertZone>
    get() = zones.filter { it.isLocal }

/**
 * Grade number of an impact string (`"grade_2"` -> `2`).
 * Null when the impact is not of that form.
 */
fun gradeOf(impact: String): Int? = impact.removePrefix("grade_").toIntOrNull()

/**
 * Whether any band of this zone has an inland distance set.
 */
val AlertZone.hasCoastalBands: Boolean
    get() = bands.any { it.inlandKm != null }

/**
 * Build the drawn shapes for a zone.
 *
 * The polygons of each band's non-blank `computedGeometry` are drawn with that
 * band's grade. Only when no band yields a shape is the zone's own [geojson]
 * (with its radius) drawn instead.
 */
fun AlertZone.drawnShapes(): List<DrawnShape> {
    // A band with null, blank or unparseable geometry adds nothing. Its polygons get a null grade
    // when its impact is not of the form grade_N.
    val bandShapes = bands.flatMap { band ->
        (band.computedGeometry?.takeIf { it.isNotBlank() }
            ?.let { GeoJsonParser.parsePolygons(it) }
            .orEmpty())
            .map { DrawnShape(it, gradeOf(band.impact), fromBand = true) }
    }
    return when {
        // Band geometries take precedence.
        bandShapes.isNotEmpty() -> bandShapes
        // Otherwise fall back to the zone's own shape.
        else -> GeoJsonParser.parse(geojson, radiusMeters)
            ?.let { listOf(DrawnShape(it, impact, fromBand = false)) }
            .orEmpty()
    }
}

/** Extreme points of a zone, for framing the camera on it. */
private fun boundingPoints(zone: ParsedZone): List<GeoPoint> = when (zone) {
    is ParsedZone.Polygon -> zone.points
    is ParsedZone.Circle -> listOf(0.0, 90.0, 180.0, 270.0).map {
        // The points at bearings 0, 90, 180 and 270 are the circle's north, east, south and west
        // extremes, so a box around them contains the whole circle.
        zone.center.destinationPoint(zone.radiusMeters, it)
    }
}

/** The bounding box of the given parsed zones, each extended by its radius. */
fun boundsOf(zones: List<ParsedZone>): BoundingBox? {
    val points = zones.flatMap(::boundingPoints)
    // Returns null when there are no zones or no points, rather than building a box from an empty
    // list.
    if (points.isEmpty()) return null
    return BoundingBox.fromGeoPoints(points)
}

/**
 * How many metres of the map a zone set spans: the diagonal of its
 * bounding box, from the south-west to the north-east corner.
 */
fun extentMeters(zones: List<ParsedZone>): Double? {
    val box = boundsOf(zones) ?: return null
    return GeoPoint(box.latSouth, box.lonWest).distanceToAsDouble(
        GeoPoint(box.latNorth, box.lonEast),
    )
}

/** The parseable local zones of an alert, in zone order. */
fun Alert.parsedLocalZones(): List<ParsedZone> =
    localZones.mapNotNull { GeoJsonParser.parse(it.geojson, it.radiusMeters) }

/**
 * A distance label: `30 m`, `350 m`, `1.2 km`, then whole kilometers.
 * Arabic uses `م` and `كلم` as units.
 *
 * Rounded in its final unit. The number is formatted with [Locale.ROOT], and
 * French and Arabic get `,` as the decimal separator.
 */
fun formatDistance(meters: Double, locale: Locale = Locale.getDefault()): String {
    val arabic = locale.language == "ar"
    val m = if (arabic) "م" else "m"
    val km = if (arabic) "كلم" else "km"
    return when {
        // Rounds to the nearest 10 m and never shows less than 10: 34 m gives "30 m", 4 m gives
        // "10 m".
        meters < 1_000 ->
            "${(meters / 10).roundToInt().times(10).coerceAtLeast(10)} $m"
        meters < 10_000 -> {
            // Counts tenths of a kilometre: 1,249 m gives 12 and "1.2 km"; 9,960 m gives 100, a
            // whole number, so "10 km" with no decimal.
            val hundreds = (meters / 100).roundToInt() // tenths of a kilometre
            if (hundreds % 10 == 0) "${hundreds / 10} $km"
            else "${String.format(Locale.ROOT, "%.1f", hundreds / 10.0).replace('.', if (locale.language == "fr" || arabic) ',' else '.')} $km"
        }
        else -> "${(meters / 1_000).roundToInt()} $km"
    }
}
