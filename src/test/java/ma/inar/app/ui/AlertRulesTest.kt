/*
 * Checks the pure rules behind the feed, the map and zone drawing: sort order, region filters and
 * region filtering, how bands replace a zone's own shape, bounds and extent, distance labels by
 * locale, and map fills per region. It runs under Robolectric with a plain Application, so Android
 * and osmdroid types work without building the app's component. The helpers build Alert and
 * AlertZone with most fields null and vary only what each rule reads.
 */
package ma.inar.app.ui

import android.app.Application
import androidx.compose.ui.graphics.Color
import java.util.Locale
import ma.inar.app.data.geo.ParsedZone
import ma.inar.app.data.remote.dto.RegionDto
import ma.inar.app.domain.model.Alert
import ma.inar.app.domain.model.AlertBand
import ma.inar.app.domain.model.AlertZone
import ma.inar.app.ui.screens.alerts.AlertFeedViewModel
import ma.inar.app.ui.screens.alerts.RegionFilter
import ma.inar.app.ui.screens.map.AlertMapViewModel
import ma.inar.app.ui.screens.map.MapZone
import ma.inar.app.ui.util.boundsOf
import ma.inar.app.ui.util.drawnShapes
import ma.inar.app.ui.util.extentMeters
import ma.inar.app.ui.util.formatDistance
import ma.inar.app.ui.util.hasCoastalBands
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Rules of the feed, the map and the zones alone: a plain Application host is enough.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlertRulesTest {

    /**
     * GeoJSON lists longitude first, so this point is at latitude 34.02, longitude -6.84.
     */
    private val rabat = """{"type":"Point","coordinates":[-6.84,34.02]}"""
    /**
     * A one-degree square spanning longitudes -7 to -6 and latitudes 34 to 35, with its ring
     * closed by repeating the first point.
     */
    private val square = """{"type":"Polygon","coordinates":[[[-7,34],[-6,34],[-6,35],[-7,35],[-7,34]]]}"""

    /**
     * Every zone is a 1000 m circle at the same point; only the region, the impact and the bands
     * differ.
     */
    private fun zone(region: String?, impact: Int? = null, bands: List<AlertBand> = emptyList()) =
        AlertZone("z", "a", "circle", rabat, region, 1000, null, impact, bands)

    /**
     * zones comes last as a vararg, so callers pass it by name with arrayOf.
     */
    private fun alert(id: String, severity: Int, citizen: Int? = null, issuedAt: String? = null, vararg zones: AlertZone) =
        Alert(
            id, severity, "fire", "issued", null, null, null, null, null, null, null, null, null, null, null, null,
            issuedAt, null, null, "DGPC", null, citizen, zones.toList(),
        )

    @Test
    fun feedSortsByShownGradeThenRecencyAndFiltersByRegion() {
        // a and b tie at severity 2 and differ only in issue time, 10:00 against 12:00.
        val a = alert("a", 2, issuedAt = "2026-01-01T10:00:00Z", zones = arrayOf(zone("MA-04")))
        val b = alert("b", 2, issuedAt = "2026-01-01T12:00:00Z", zones = arrayOf(zone("MA-07")))
        // c is issued at 1 but carries citizen grade 4, and its zone has no region.
        val c = alert("c", 1, citizen = 4, zones = arrayOf(zone(null)))
        val d = alert("d", 2, zones = arrayOf(zone("MA-04")))
        // The citizen grade outranks the issued one; on a tie the newest first, undated last.
        val sorted = AlertFeedViewModel.sortAlertsBySeverityThenRecency(listOf(a, d, c, b))
        // c sorts first on its citizen grade 4; b at 12:00 comes before a at 10:00; d, undated,
        // comes last among the grade 2 alerts.
        assertEquals(listOf("c", "b", "a", "d"), sorted.map { it.id })

        val regions = listOf(RegionDto("MA-04", nameFr = "Rabat-Salé-Kénitra"), RegionDto("MA-07", nameFr = "Marrakech-Safi"))
        // The filters follow the sorted alerts' order, MA-07 from b before MA-04 from a; c's zone
        // without a region adds no filter, and names come from nameFr for "fr".
        assertEquals(
            listOf(RegionFilter("MA-07", "Marrakech-Safi"), RegionFilter("MA-04", "Rabat-Salé-Kénitra")),
            AlertFeedViewModel.regionFiltersOf(sorted, regions, "fr"),
        )
        // One region is no choice; an unknown region is named by its code.
        assertEquals(emptyList<RegionFilter>(), AlertFeedViewModel.regionFiltersOf(listOf(a, d), regions, "fr"))
        // Without region data, each filter is named by its code.
        assertEquals(listOf("MA-04", "MA-07"), AlertFeedViewModel.regionFiltersOf(sorted, emptyList(), "fr").map { it.name })

        // A null selection returns the list unchanged.
        assertEquals(sorted, AlertFeedViewModel.filterByRegion(sorted, null, emptySet()))
        // LOCAL_ZONES keeps only c, whose zone has no region.
        assertEquals(listOf("c"), AlertFeedViewModel.filterByRegion(sorted, AlertFeedViewModel.LOCAL_ZONES, emptySet()).map { it.id })
        // A region keeps its own alerts, the nearby ones and those graded for the citizen.
        assertEquals(listOf("c", "b", "a"), AlertFeedViewModel.filterByRegion(sorted, "MA-07", setOf("a")).map { it.id })
    }

    @Test
    fun zonesDrawTheirBandsFirstAndSpanTheirExtent() {
        // The band's grade "grade_3" and its square geometry take over from the zone's circle and
        // impact 2.
        val band = AlertBand("b", "z", 5.0, null, 1.0, "grade_3", square, "active")
        // single() also proves that the band replaces the zone's own circle rather than being
        // added to it.
        val banded = zone("MA-04", impact = 2, bands = listOf(band)).drawnShapes().single()
        assertTrue(banded.shape is ParsedZone.Polygon)
        assertEquals(3, banded.grade)
        assertTrue(banded.fromBand)
        // The band sets inlandKm, which is what makes the zone count as coastal.
        assertTrue(zone("MA-04", bands = listOf(band)).hasCoastalBands)
        // A band without geometry leaves the zone's own circle, at the zone's grade.
        val own = zone("MA-04", impact = 2, bands = listOf(band.copy(computedGeometry = " ", inlandKm = null))).drawnShapes().single()
        assertEquals(2, own.grade)
        assertFalse(own.fromBand)
        // Without inlandKm the zone is not coastal, even though the band has geometry.
        assertFalse(zone("MA-04", bands = listOf(band.copy(inlandKm = null))).hasCoastalBands)

        // A circle's bounds reach its radius on every side.
        val box = boundsOf(listOf(ParsedZone.Circle(GeoPoint(34.0, -6.0), 1000.0)))!!
        // A 1000 m radius on both sides gives 2000 m of latitude, or 2000 / 111195 ≈ 0.018
        // degrees.
        assertEquals(2 * 1000 / 111_195.0, box.latNorth - box.latSouth, 1e-4)
        // An empty list has no bounds and yields null.
        assertNull(boundsOf(emptyList()))
        val span = extentMeters(listOf(ParsedZone.Polygon(listOf(GeoPoint(34.0, -7.0), GeoPoint(35.0, -6.0)))))!!
        // The extent of this two-point polygon is the distance between its points, within 1 m.
        assertEquals(GeoPoint(34.0, -7.0).distanceToAsDouble(GeoPoint(35.0, -6.0)), span, 1.0)

        // Metres are rounded to tens: 34 gives 30.
        assertEquals("30 m", formatDistance(34.0, Locale.ENGLISH))
        // 4 m is shown as 10 m, the least value.
        assertEquals("10 m", formatDistance(4.0, Locale.ENGLISH))
        // Below 10 km one decimal is kept: 1249 m gives 1.2 km.
        assertEquals("1.2 km", formatDistance(1249.0, Locale.ENGLISH))
        // The French locale writes the decimal with a comma.
        assertEquals("1,2 km", formatDistance(1249.0, Locale.FRENCH))
        // 9960 m rounds to 10.0, shown as a whole 10 km.
        assertEquals("10 km", formatDistance(9960.0, Locale.ENGLISH))
        assertEquals("12 km", formatDistance(12_400.0, Locale.ENGLISH))
        // The Arabic locale has its own unit for metres.
        assertEquals("350 م", formatDistance(350.0, Locale("ar")))
    }

    @Test
    fun mapFillsEachRegionOnceWithItsWorstZone() {
        // A zone counts as local when it has no region.
        fun mapZone(alert: String, severity: Int, region: String?) =
            MapZone(alert, ParsedZone.Circle(GeoPoint(34.0, -6.0), 1.0), Color.Red, Color.Red, severity, region == null, region)
        val zones = listOf(mapZone("a", 1, "MA-04"), mapZone("b", 3, "MA-04"), mapZone("c", 3, "MA-04"), mapZone("d", 1, null))
        // Each element is true where the zone keeps a visible fill.
        val filled = AlertMapViewModel.fillEachRegionOnce(zones).map { it.fillColor != Color.Transparent }
        // The first of the worst zones of a region keeps the fill; a local zone keeps its own.
        assertEquals(listOf(false, true, false, true), filled)
    }
}
