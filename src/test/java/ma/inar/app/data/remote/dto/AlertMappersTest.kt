package ma.inar.app.data.remote.dto

import java.time.Instant
import kotlinx.serialization.json.Json
import ma.inar.app.data.local.entity.AlertWithZones
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AlertMappersTest {

    /**
     * Lets the feed carry keys that AlertDto does not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The "high" key of content_by_severity is not a grade number, and zone z2 has no bands.
     */
    private val feedJson = """
        {"id":"a1","severity":3,"status":"ISSUED","category":"meteorological",
         "title":{"ar":"عاصفة","fr":"Tempête","zgh":"ⴰⴹⵓ"},
         "instructions":{"fr":"Restez chez vous"},"description":{"fr":"Vents forts"},
         "issued_at":"2026-01-01T10:00:00Z","updated_at":"2026-01-01T11:00:00Z",
         "expires_at":"2026-01-02T12:00:00+01:00","agency_name":"DGM",
         "agency_names":{"fr":"Direction de la météorologie","zgh":"ⵜⴰⵎⵀⵍⴰ"},
         "images":[{"id":"i1","url":"/img/i1","thumbnail_url":"/img/i1/t"}],
         "zones":[
          {"id":"z1","zone_type":"circle","geojson":"{\"type\":\"Point\",\"coordinates\":[-7.6,33.5]}",
           "radius_meters":5000,"region_code":"MA-06","impact":3,
           "bands":[{"id":"b1","feature_zone_id":"z1","impact":"high","buffer_km":2.5,"band_status":"active"}]},
          {"id":"z2","zone_type":"polygon","geojson":"{}","impact":2}],
         "content_by_severity":{"2":{"instructions":{"fr":"Soyez prudents"}},"high":{}}}
    """

    @Test
    fun feedAlertReachesTheDomainWithZonesBandsAndTexts() {
        val dto = json.decodeFromString<AlertDto>(feedJson)
        val entity = dto.toEntity()
        // The feed row drops the bands; the detail's grade content carries them.
        val zones = dto.zones.map { it.copy(bands = emptyList()).toEntity(dto.id) }
        val grade = dto.toGradeContentEntity()

        assertEquals("issued", entity.status)
        // The +01:00 offset is normalised, so the stored millis match the same wall time one hour
        // earlier in UTC.
        assertEquals(Instant.parse("2026-01-02T11:00:00Z").toEpochMilli(), entity.expiresAt)
        assertEquals("2026-01-01T11:00:00Z", grade.alertUpdatedAt)

        val alert = AlertWithZones(entity, zones, grade).toDomain()
        assertEquals("ⴰⴹⵓ", alert.localizedTitle("amz"))
        // The "amz" language reads the feed's "zgh" key; "en" has no entry and falls back to the
        // French agency name.
        assertEquals("ⵜⴰⵎⵀⵍⴰ", alert.issuer("amz"))
        assertEquals("Direction de la météorologie", alert.issuer("en"))
        assertEquals("2026-01-02T11:00:00Z", alert.expiresAt)
        // z1's band comes back from the grade-content row, with its buffer_km of 2.5 intact.
        assertEquals(listOf("b1"), alert.zones.first { it.id == "z1" }.bands.map { it.id })
        assertEquals(2.5, alert.zones.first { it.id == "z1" }.bands.single().bufferKm, 0.0)
        assertTrue(alert.zones.first { it.id == "z2" }.bands.isEmpty())
        // Only "2" survives as a grade key; "high" is dropped.
        assertEquals(setOf(2), alert.gradeContent.keys)
        assertEquals(1, alert.shownImages(Instant.parse("2026-01-01T12:00:00Z")).size)

        // Grade 3 has no block of its own: the envelope text; a citizen at grade 2 gets the block,
        // unless it has nothing in the reader's language.
        assertEquals("Restez chez vous", alert.displayedInstructions("fr"))
        val atGrade2 = alert.copy(citizenSeverity = 2)
        assertEquals("Soyez prudents", atGrade2.displayedInstructions("fr"))
        // The grade-2 block has no Arabic instructions, so the envelope text is used again.
        assertEquals("Restez chez vous", atGrade2.displayedInstructions("ar"))
    }

    @Test
    fun unreadableStoredPartsFallBackInsteadOfFailing() {
        val dto = json.decodeFromString<AlertDto>(feedJson)
            .copy(expiresAt = "tomorrow", agencyNames = null, images = emptyList())
        // Unparsable agency names and an image entry with no fields must not break the mapping.
        val entity = dto.toEntity().copy(agencyNamesJson = "not json", imagesJson = "[{}]")
        // "[" is a truncated array.
        val zone = dto.zones.first().toEntity(dto.id).copy(bandsJson = "[")
        val grade = dto.toGradeContentEntity().copy(contentJson = "{", bandsJson = "[]")

        assertNull(entity.expiresAt)
        val alert = AlertWithZones(entity, listOf(zone), grade).toDomain()
        assertNull(alert.expiresAt)
        // With agency names unreadable, issuer() falls back to agency_name.
        assertEquals("DGM", alert.issuer("fr"))
        assertTrue(alert.images.isEmpty())
        assertTrue(alert.zones.single().bands.isEmpty())
        assertTrue(alert.gradeContent.isEmpty())
    }
}
