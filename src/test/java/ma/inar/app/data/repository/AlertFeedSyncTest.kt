/*
 * Drives AlertRepositoryImpl.syncFeedAlerts against alerts published on StandInBackend's service,
 * using a fresh Room database and the backend's API, HTTP client and device preferences. Each test
 * publishes alerts built by alert(), syncs, then reads observeActiveAlerts() once. The first test
 * follows an alert ending on the service into a stored "resolved" status. The second sets
 * position, manual regions, a severity filter and the followed-regions switch to show which alerts
 * the sync keeps.
 */
package ma.inar.app.data.repository

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import ma.inar.app.StandInBackend
import ma.inar.app.data.images.AlertImageStore
import ma.inar.app.data.local.INARDatabase
import ma.inar.app.di.DatabaseModule
import ma.inar.app.di.NetworkModule
import ma.inar.app.stubs.obj
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** AlertRepositoryImpl's feed sync against alerts published on the stand-in service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AlertFeedSyncTest {

    private lateinit var backend: StandInBackend
    private lateinit var db: INARDatabase
    private lateinit var repository: AlertRepositoryImpl

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        backend = StandInBackend(context)
        db = DatabaseModule.provideDatabase(context)
        // The image store shares the backend's client, so image requests are answered by the same
        // service.
        val images = AlertImageStore(context, backend.client, NetworkModule.provideApiBaseUrl())
        repository = AlertRepositoryImpl(db.alertDao(), backend.inarApi, backend.devicePrefs, images)
    }

    @After
    fun tearDown() {
        // The database closes before the backend, which any repository work still depends on.
        db.close()
        backend.close()
    }

    /**
     * Builds one circular zone of 8 km with impact equal to the severity; the GeoJSON point puts
     * longitude before latitude.
     */
    private fun alert(title: String, severity: Int, region: String, lat: Double, lon: Double): JsonObject = obj(
        "severity" to severity, "category" to "hydrological", "agency_name" to "DGM",
        "title" to obj("fr" to title), "instructions" to obj("fr" to "Éloignez-vous des oueds"), "description" to obj(),
        "zones" to listOf(obj("zone_type" to "circle", "geojson" to """{"type":"Point","coordinates":[$lon,$lat]}""",
            "radius_meters" to 8000, "region_code" to region, "impact" to severity)),
    )

    @Test
    fun syncStoresPublishedAlertsWithTheirZonesAndMarksAnEndedOne() = runBlocking {
        val service = backend.service
        val flood = service.publishAlert(alert("Crue", 3, "MA-06", 33.57, -7.59))
        val storm = service.publishAlert(alert("Orage", 2, "MA-07", 31.63, -8.0))

        repository.syncFeedAlerts()
        val shown = repository.observeActiveAlerts().first()
        // The flood (grade 3) is listed before the storm (grade 2).
        assertEquals(listOf(flood, storm), shown.map { it.id })
        val zone = shown.first().zones.single()
        assertEquals("MA-06", zone.regionCode)
        assertEquals(8000, zone.radiusMeters)

        // Once the storm is ended on the service, the next sync stores it as resolved, so it
        // leaves the active flow.
        service.endAlert(storm)
        repository.syncFeedAlerts()
        assertEquals(listOf(flood), repository.observeActiveAlerts().first().map { it.id })
        assertEquals("resolved", db.alertDao().getAlertById(storm)!!.alert.status)
    }

    @Test
    fun feedFollowsTheDevicesPositionRegionsAndGrade() = runBlocking {
        val service = backend.service
        val prefs = backend.devicePrefs
        // The device sits on the flood's and the wind alert's point, inside region MA-06's zones.
        prefs.setLocation(33.57, -7.59)
        prefs.manualRegions = setOf("MA-07")
        // Filter 3 drops the grade-2 "Vent" even at the device's position; "Neige" is grade 4 but
        // lies far away in a region that is not followed.
        prefs.severityFilter = 3
        // With this on, the MA-07 alert is kept although the device is not there, and it is
        // flagged as coming from a followed region.
        prefs.followedRegionsAlways = true
        val here = service.publishAlert(alert("Crue", 3, "MA-06", 33.57, -7.59))
        val followed = service.publishAlert(alert("Orage", 4, "MA-07", 31.63, -8.0))
        service.publishAlert(alert("Vent", 2, "MA-06", 33.57, -7.59))
        service.publishAlert(alert("Neige", 4, "MA-01", 35.1, -5.3))

        repository.syncFeedAlerts()
        val shown = repository.observeActiveAlerts().first()
        assertEquals(setOf(here, followed), shown.map { it.id }.toSet())
        assertTrue(shown.first { it.id == followed }.isFromFollowedRegion)

        // Followed regions only count where the citizen is, once "always" is off.
        prefs.followedRegionsAlways = false
        // After the switch is turned off, the next sync leaves only the alert at the device's
        // position.
        repository.syncFeedAlerts()
        assertEquals(listOf(here), repository.observeActiveAlerts().first().map { it.id })
    }
}
