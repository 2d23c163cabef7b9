package ma.inar.app.data.geo

import org.osmdroid.util.GeoPoint

sealed class ParsedZone {
    /**
     * The radius comes from an integer meter value in GeoJsonParser.parse, widened to Double.
     */
    data class Circle(val center: GeoPoint, val radiusMeters: Double) : ParsedZone()
    /**
     * A polygon with an outer boundary and its holes. Holes are rings cut out of
     * the filled area. An empty [holes] list means a simple polygon.
     */
    data class Polygon(
        val points: List<GeoPoint>,
        val holes: List<List<GeoPoint>> = emptyList(),
    ) : ParsedZone()
}
