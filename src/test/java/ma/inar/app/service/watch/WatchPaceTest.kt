package ma.inar.app.service.watch

import ma.inar.app.data.local.WatchSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pace the live feed follows: the heartbeat it asks, its pings, its periods and silence limit. */
class WatchPaceTest {

    private val settings = WatchSettings(foregroundSeconds = 20, backgroundMinutes = 5)

    @Test
    fun paceFollowsForegroundChargerNetworkAndSilences() {
        // Foreground: no heartbeat asked, client pings, the feed checked every foreground interval,
        // or every background one when the user applies it everywhere.
        val front = WatchPace.of(true, settings, onMobileData = true, charging = false, silences = 3)
        assertNull(front.heartbeatSeconds)
        assertTrue(front.clientPing)
        assertEquals(20_000L, front.periodMs)
        assertEquals(300_000L, WatchPace.of(true, settings.copy(everywhere = true), false, false, 0).periodMs)

        // Background on battery and mobile data: the server's heartbeat alone, every 2 min.
        val mobile = WatchPace.of(false, settings, onMobileData = true, charging = false, silences = 0)
        assertEquals(120, mobile.heartbeatSeconds)
        assertFalse(mobile.clientPing)
        assertEquals(300_000L, mobile.periodMs)
        assertEquals(250_000L, mobile.silentAfterMs)
        // On a charger: a short heartbeat and client pings.
        val charging = WatchPace.of(false, settings, onMobileData = true, charging = true, silences = 0)
        assertEquals(30, charging.heartbeatSeconds)
        assertTrue(charging.clientPing)

        // Each silence doubles the heartbeat, up to 10 min, and the pace counted from silences is
        // the one a silence leads to (the feed compares the two).
        assertEquals(mobile.afterSilence(), WatchPace.of(false, settings, true, false, silences = 1))
        assertEquals(600, WatchPace.of(false, settings, true, false, silences = 5).heartbeatSeconds)
        assertEquals(front, front.afterSilence())
        // The watchdog clamps its delay to at least 30 s below the silence limit.
        assertTrue(WatchPace.of(false, settings, false, true, 0).silentAfterMs >= 30_000L)
    }
}
