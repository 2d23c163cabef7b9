/*
 * Exercises the local alert store on a real Room database from DatabaseModule and on
 * DevicePreferences. It covers the active-alert flow of AlertRepositoryImpl with expiry and
 * resolution, a version-2 database migrated on open, acknowledgements feeding PushDecision, and
 * the bookmark DAO flow. setUp builds a fresh database, preferences and repository for each test.
 * store() writes DTOs straight through the DAO, so no test waits on the loopback API.
 */
package ma.inar.app.data.local

import java.io.File
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import ma.inar.app.data.images.AlertImageStore
import ma.inar.app.data.local.entity.BookmarkEntity
import ma.inar.app.data.remote.api.INARApi
import ma.inar.app.data.remote.dto.AlertDto
import ma.inar.app.data.remote.dto.AlertZoneDto
import ma.inar.app.data.remote.dto.LocalizedContentDto
import ma.inar.app.data.remote.dto.LocalizedText
import ma.inar.app.data.remote.dto.toEntity
import ma.inar.app.data.remote.dto.toGradeContentEntity
import ma.inar.app.data.repository.AlertRepositoryImpl
import ma.inar.app.di.DatabaseModule
import ma.inar.app.service.PushDecision
import ma.inar.app.stubs.AndroidKeyStoreProvider
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/** The alert cache, acknowledgements and bookmarks on the real Room database and encrypted prefs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AlertStoreTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var db: INARDatabase
    private lateinit var prefs: DevicePreferences
    private lateinit var repository: AlertRepositoryImpl

    @Before
    fun setUp() {
        // Runs before DevicePreferences is built, because those preferences are stored encrypted
        // and need the key store this provider supplies.
        AndroidKeyStoreProvider.install()
        db = DatabaseModule.provideDatabase(context)
        prefs = DevicePreferences(context)
        // Nothing here reaches the network.
        val api = Retrofit.Builder().baseUrl("http://127.0.0.1/").build().create(INARApi::class.java)
        // The image store points at the same unreachable loopback address as the API, so any fetch
        // it tried would fail rather than leave the machine.
        val images = AlertImageStore(File(context.noBackupFilesDir, AlertImageStore.FOLDER), OkHttpClient(), "http://127.0.0.1/")
        repository = AlertRepositoryImpl(db.alertDao(), api, prefs, images)
    }

    @After
    fun tearDown() = db.close()

    /**
     * Every alert has severity 2 and a grade-3 content block whose instructions differ from the
     * envelope's, so a test can tell which text was chosen.
     */
    private fun alert(id: String, status: String = "issued", expiresAt: Instant? = null, zones: List<AlertZoneDto> = emptyList()) =
        AlertDto(
            id = id, severity = 2, status = status, category = "meteorological",
            title = LocalizedText(fr = "Alerte $id"), instructions = LocalizedText(fr = "Abritez-vous"),
            description = LocalizedText(), issuedAt = "2026-01-01T10:00:00Z", updatedAt = "2026-01-01T11:00:00Z",
            expiresAt = expiresAt?.toString(), agencyName = "DGM", zones = zones,
            contentBySeverity = mapOf("3" to LocalizedContentDto(instructions = LocalizedText(fr = "Évacuez"))),
        )

    /**
     * Fills the three tables the repository reads back joined: alert rows, zones keyed by their
     * parent alert id, and one grade-content row per alert.
     */
    private suspend fun store(vararg alerts: AlertDto) {
        val dao = db.alertDao()
        dao.upsertAlerts(alerts.map { it.toEntity() })
        dao.upsertZones(alerts.flatMap { a -> a.zones.map { it.toEntity(a.id) } })
        alerts.forEach { dao.upsertGradeContent(it.toGradeContentEntity()) }
    }

    @Test
    fun activeAlertsComeBackWithZonesAndGradeUntilTheyEnd() = runBlocking {
        val zones = listOf(
            AlertZoneDto("z1", "circle", """{"type":"Point","coordinates":[-7.6,33.5]}""", radiusMeters = 10_000, impact = 3),
            AlertZoneDto("z2", "polygon", """{"type":"Polygon","coordinates":[[[-8,31],[-7,31],[-7,32],[-8,31]]]}""", impact = 2),
        )
        // Taken once, so "past" and "later" sit a minute before and an hour after the same
        // instant.
        val now = Instant.now()
        store(
            alert("near", zones = zones),
            alert("past", expiresAt = now.minusSeconds(60)),
            alert("later", expiresAt = now.plusSeconds(3600)),
            alert("done", status = "resolved"),
        )
        // Inside the grade 3 circle.
        prefs.setLocation(33.51, -7.61)

        // first() takes the flow's current list; the expired "past" and the resolved "done" are
        // left out of it.
        val shown = repository.observeActiveAlerts().first().associateBy { it.id }
        assertEquals(setOf("near", "later"), shown.keys)
        val near = shown.getValue("near")
        assertEquals(listOf("z1", "z2"), near.zones.map { it.id }.sorted())
        // The stored position is about 1.4 km from z1's centre, inside its 10 km circle of impact
        // 3, which raises the alert above its own severity 2.
        assertEquals(3, near.effectiveSeverity)
        // Once the effective grade is 3, the grade-3 block's instructions replace the envelope's.
        assertEquals("Évacuez", near.displayedInstructions("fr"))

        // Only "past" has an expiry already behind now, so only its stored status changes; "later"
        // keeps "issued".
        repository.markExpiredAlerts()
        assertEquals("expired", db.alertDao().getAlertById("past")!!.alert.status)
        assertEquals("issued", db.alertDao().getAlertById("later")!!.alert.status)

        repository.markAlertResolved("near")
        assertEquals(listOf("later"), repository.observeActiveAlerts().first().map { it.id })
    }

    @Test
    fun aVersion2DatabaseIsMigratedAndKeepsItsAlerts() = runBlocking {
        // The open database is closed and its file deleted, so a hand-built version-2 file can
        // take its place under the same name.
        db.close()
        context.deleteDatabase("inar_database")
        // The v2 tables as MIGRATION_2_3 reads them; bookmarks already existed (no migration adds it).
        context.openOrCreateDatabase("inar_database", 0, null).apply {
            execSQL("CREATE TABLE alerts (id TEXT NOT NULL PRIMARY KEY, severity TEXT, category TEXT NOT NULL, status TEXT NOT NULL, " +
                "title_ar TEXT, title_fr TEXT, title_amz TEXT, title_en TEXT, description_ar TEXT, description_fr TEXT, " +
                "description_amz TEXT, description_en TEXT, instructions_ar TEXT, instructions_fr TEXT, instructions_amz TEXT, " +
                "instructions_en TEXT, issued_at TEXT, expires_at INTEGER, updated_at TEXT)")
            execSQL("CREATE TABLE alert_zones (id TEXT NOT NULL PRIMARY KEY, alert_id TEXT NOT NULL, zone_type TEXT NOT NULL, " +
                "geojson TEXT NOT NULL, region_code TEXT, radius_meters INTEGER)")
            execSQL("CREATE TABLE bookmarks (id TEXT NOT NULL, name TEXT NOT NULL, note TEXT, latitude REAL NOT NULL, " +
                "longitude REAL NOT NULL, created_at TEXT NOT NULL, updated_at TEXT NOT NULL, PRIMARY KEY(id))")
            execSQL("INSERT INTO alerts (id, severity, category, status, title_fr) VALUES (?, ?, ?, ?, ?)",
                arrayOf("old", "grade_3", "fire", "issued", "Feu"))
            execSQL("INSERT INTO alert_zones VALUES ('z', 'old', 'circle', '{}', 'MA-01', 500)")
            // The file's user_version of 2 is what makes Room run the migrations from 2 upward on
            // the next open.
            version = 2
            close()
        }

        db = DatabaseModule.provideDatabase(context)
        // Severity was the text "grade_3" in version 2 and comes back as the integer 3; each old
        // zone gets an empty bands list.
        val old = db.alertDao().getAlertById("old")!!
        assertEquals(3, old.alert.severity)
        assertEquals("Feu", old.alert.titleFr)
        assertEquals("[]", old.zones.single().bandsJson)
        // Bookmarks are read from the table created above, so the migration must leave it usable.
        assertTrue(db.bookmarkDao().getAll().first().isEmpty())
    }

    @Test
    fun acknowledgementQuietsPushesUpToTheGradeSeen() = runBlocking {
        store(alert("a1"))
        val seen = repository.getAlertById("a1")!!
        assertFalse(repository.isAlertAcknowledged(seen))
        repository.acknowledgeAlert(seen)

        assertTrue(repository.isAlertAcknowledged(seen))
        // The acknowledgement covers grades only up to the one seen: the same alert raised to
        // citizen grade 3 counts as unacknowledged again.
        assertFalse(repository.isAlertAcknowledged(seen.copy(citizenSeverity = 3)))
        // Acknowledging also queues a receipt for the alert id.
        assertEquals(listOf("a1"), prefs.receiptsToSend().second)
        // Kept encrypted on disk: a new instance reads it back.
        assertEquals(AlertAcknowledgement(2, 2), DevicePreferences(context).acknowledgement("a1"))

        fun push(id: String, grade: String) =
            PushDecision.of(mapOf("alert_id" to id, "effective_severity" to grade), prefs::acknowledgement)!!
        // Grade 2 equals the acknowledged grade, so the push is silent with no overlay; grade 3 is
        // above it and overlays, as does an alert never acknowledged.
        assertTrue(push("a1", "grade_2").silent)
        assertFalse(push("a1", "grade_2").overlay)
        assertFalse(push("a1", "grade_3").silent)
        assertTrue(push("a1", "grade_3").overlay)
        assertTrue(push("other", "grade_4").overlay)

        // A later acknowledgement replaces the earlier one.
        repository.acknowledgeAlert(seen.copy(citizenSeverity = 3))
        assertTrue(push("a1", "grade_3").silent)
        // The first value follows the new citizen grade 3, while the second stays 2.
        assertEquals(AlertAcknowledgement(3, 2), prefs.acknowledgement("a1"))
        assertNull(prefs.acknowledgement("other"))
    }

    @Test
    fun bookmarksFlowFollowsTheTable() = runBlocking {
        val dao = db.bookmarkDao()
        // createdAt fills both timestamps; 33.5, -7.6 is the same spot for every bookmark.
        fun mark(id: String, createdAt: String, note: String? = null) =
            BookmarkEntity(id, "Place $id", note, 33.5, -7.6, createdAt, createdAt)
        // Waits up to 5 s for an emission of the expected size, because the flow may still emit
        // the list from before the last write.
        suspend fun ids(expected: Int) = withTimeout(5_000) { dao.getAll().first { it.size == expected } }.map { it.id }

        dao.insertAll(listOf(mark("old", "2026-01-01T00:00:00Z"), mark("new", "2026-02-01T00:00:00Z", "gate")))
        // The newer created_at comes first.
        assertEquals(listOf("new", "old"), ids(2))
        assertEquals("gate", dao.getAll().first().first().note)

        // Inserting an existing id replaces that row instead of adding a second one, and its newer
        // created_at moves it to the top.
        dao.insert(mark("old", "2026-03-01T00:00:00Z"))
        assertEquals(listOf("old", "new"), ids(2))

        // Room deletes by primary key, so the "ignored" timestamps play no part.
        dao.delete(mark("new", "ignored"))
        assertEquals(listOf("old"), ids(1))

        dao.deleteAll()
        assertEquals(emptyList<String>(), ids(0))
    }
}
