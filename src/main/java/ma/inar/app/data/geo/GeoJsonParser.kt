package ma.inar.app.data.geo

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.osmdroid.util.GeoPoint

/**
 * Utility to parse GeoJSON geometry into [ParsedZone].
 * Supports Point (with radius), Polygon, and MultiPolygon.
 */
object GeoJsonParser {

    private val json = Json { ignoreUnknownKeys = true }

    /** Parses geometry from GeoJSON. [radiusMeters] is used for Point type. */
    fun parse(geojson: String, radiusMeters: Int?): ParsedZone? {
        return try {
            val root = json.parseToJsonElement(geojson).jsonObject
            val type = root["type"]?.jsonPrimitive?.content ?: return null
            val coords = root["coordinates"]?.jsonArray ?: return null
            when (type) {
                "Point" -> {
                    if (coords.size < 2) return null
                    val lng = coords[0].jsonPrimitive.double
                    val lat = coords[1].jsonPrimitive.double
                    // A Point with no radius yields null rather than a zero-size circle.
                    radiusMeters?.let { ParsedZone.Circle(GeoPoint(lat, lng), it.toDouble()) }
                }
                "Polygon" -> {
                    if (coords.isEmpty()) return null
                    // Only the outer ring is used here, with no minimum point count, unlike
                    // parsePolygons.
                    val ring = coords[0].jsonArray
                    if (ring.isEmpty()) return null
                    val points = ring.map { el ->
                        val pair = el.jsonArray
                        val lng = pair[0].jsonPrimitive.double
                        val lat = pair[1].jsonPrimitive.double
                        GeoPoint(lat, lng)
                    }
                    ParsedZone.Polygon(points)
                }
                "MultiPolygon" -> {
                    if (coords.isEmpty()) return null
                    val firstPoly = coords[0].jsonArray
                    if (firstPoly.isEmpty()) return null
                    // Only the first polygon's outer ring is kept; later polygons and all holes
                    // are discarded.
                    val ring = firstPoly[0].jsonArray
                    if (ring.isEmpty()) return null
                    val points = ring.map { el ->
                        val pair = el.jsonArray
                        val lng = pair[0].jsonPrimitive.double
                        val lat = pair[1].jsonPrimitive.double
                        GeoPoint(lat, lng)
                    }
                    ParsedZone.Polygon(points)
                }
                else -> null
            }
        } catch (_: Exception) {
            // Malformed JSON, non-numeric coordinates or a pair with fewer than two entries all
            // end here as null instead of throwing.
            null
        }
    }

    /**
     * Parses the polygons of a GeoJSON string. Accepts either a bare `Polygon`/
     * `MultiPolygon` object or a `{"geometry": {...}}` wrapper.
     * Returns one [ParsedZone.Polygon] per polygon that has at least one ring of
     * 3 or more points; rings with fewer points are dropped.
     */
    fun parsePolygons(geojson: String): List<ParsedZone.Polygon> {
        return try {
            val root = json.parseToJsonElement(geojson).jsonObject
            // Without a geometry key the root itself is read as the geometry.
            val geometry = root["geometry"]?.jsonObject ?: root
            val coords = geometry["coordinates"]?.jsonArray ?: return emptyList()
            val polys = when (geometry["type"]?.jsonPrimitive?.content) {
                "Polygon" -> listOf(coords)
                "MultiPolygon" -> coords.map { it.jsonArray }
                else -> return emptyList()
            }
            polys.mapNotNull { rings ->
                // Preserve holes: the first ring is the outer boundary, the rest
                // are holes. Coordinates are [lng, lat] → map to GeoPoint(lat, lon).
                val ringPoints = rings.map { ring ->
                    ring.jsonArray.map { c ->
                        val p = c.jsonArray
                        GeoPoint(p[1].jsonPrimitive.double, p[0].jsonPrimitive.double)
                    }
                }.filter { g -> g.size >= 3 }
                // A polygon survives only if some ring has three points; if its outer ring was too
                // short, the first remaining hole becomes the boundary.
                if (ringPoints.isEmpty()) null
                else ParsedZone.Polygon(ringPoints.first(), ringPoints.drop(1))
            }
        } catch (_: Exception) {
            // One bad coordinate anywhere discards every polygon, not just the one containing it.
            emptyList()
        }
    }
}
