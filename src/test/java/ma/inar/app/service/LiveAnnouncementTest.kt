package ma.inar.app.service

import java.time.LocalTime
import ma.inar.app.domain.model.Alert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** How the live feed announces an alert: grade, sound, overlay, or withheld. */
class LiveAnnouncementTest {

    private fun alert(grade: Int?, relevance: String? = null, category: String = "fire", status: String = "issued") = Alert(
        "a1", 2, category, status, null, "Feu", null, null, null, null, null, null, null, null, null, null,
        null, null, null, "DGPC", null, grade, emptyList(), relevance = relevance,
    )

    private val preferences = AnnouncementPreferences(
        notifyElsewhere = false, minimumGrade = 2, categories = setOf("fire", "seismic"),
        quietHoursEnabled = true, quietHoursStart = "22:00", quietHoursEnd = "06:00",
    )
    private val noon = LocalTime.NOON

    @Test
    fun announcementRules() {
        // Grade 3 and up takes over the screen, unless acknowledged, which also silences it.
        assertEquals(LiveAnnouncement(3, silent = false, overlay = true), LiveAnnouncement.of(alert(3), null, false, preferences, noon))
        assertEquals(LiveAnnouncement(3, silent = true, overlay = false), LiveAnnouncement.of(alert(3), null, true, preferences, noon))
        // Already announced at this grade or higher, ended, or of no concern here: nothing.
        assertNull(LiveAnnouncement.of(alert(3), 3, false, preferences, noon))
        assertNull(LiveAnnouncement.of(alert(3, status = "resolved"), null, false, preferences, noon))
        assertNull(LiveAnnouncement.of(alert(null), null, false, preferences, noon))
        // Below grade 3 the citizen's choices hold it back: minimum grade, category, quiet hours
        // (a window over midnight), but a grade 3 goes through quiet hours.
        assertEquals(true, LiveAnnouncement.of(alert(1), null, false, preferences, noon)?.withheld)
        assertEquals(true, LiveAnnouncement.of(alert(2, category = "hydrological"), null, false, preferences, noon)?.withheld)
        assertEquals(true, LiveAnnouncement.of(alert(2), null, false, preferences, LocalTime.of(23, 30))?.withheld)
        assertEquals(false, LiveAnnouncement.of(alert(2), null, false, preferences, LocalTime.of(7, 0))?.withheld)
        assertEquals(false, LiveAnnouncement.of(alert(3), null, false, preferences, LocalTime.of(23, 30))?.withheld)
        // From elsewhere: withheld unless asked for, then at its own severity.
        assertEquals(true, LiveAnnouncement.of(alert(null, "elsewhere"), null, false, preferences, noon)?.withheld)
        assertEquals(
            LiveAnnouncement(2, silent = false, overlay = false),
            LiveAnnouncement.of(alert(null, "elsewhere"), null, false, preferences.copy(notifyElsewhere = true), noon),
        )
    }
}
