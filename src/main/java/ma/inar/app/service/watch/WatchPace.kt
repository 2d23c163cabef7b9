package ma.inar.app.service.watch

import kotlin.random.Random
import ma.inar.app.data.local.WatchSettings

/**
 * How closely the live feed is followed: the heartbeat asked of the server, whether the client
 * pings, how often the feed is checked and after how long a quiet stream counts as silent.
 */
data class WatchPace(
    val foreground: Boolean,
    /** The heartbeat asked of the server, in seconds; null leaves it to the server. */
    val heartbeatSeconds: Int?,
    /** Whether the client pings the server itself. */
    val clientPing: Boolean,
    /**
     * In the foreground, how often the feed is checked; in the background, when the watchdog
     * looks again at a stream that is not connected.
     */
    val periodMs: Long,
    /** How long the stream may stay without a frame before it counts as silent; at least 30 s. */
    val silentAfterMs: Long,
) {

    /**
     * The pace once the stream went silent on the network it was opened on: the heartbeat twice
     * as long, up to [MAX_HEARTBEAT_SECONDS]. A pace without a heartbeat stays as it is.
     */
    fun afterSilence(): WatchPace {
        val heartbeat = heartbeatSeconds ?: return this
        val slower = (heartbeat * 2).coerceAtMost(MAX_HEARTBEAT_SECONDS)
        return copy(heartbeatSeconds = slower, silentAfterMs = silentAfterMs(slower))
    }

    companion object {
        /**
         * Waits before the retries of a failed fetch. The feed makes all but the last; the last is
         * left to the watchdog.
         */
        val FETCH_RETRY_DELAYS_MS = listOf(5_000L, 30_000L, 120_000L)

        /** Heartbeats in the background: on a charger, on another network, on mobile data. */
        private const val CHARGING_HEARTBEAT_SECONDS = 30
        private const val NETWORK_HEARTBEAT_SECONDS = 60
        private const val MOBILE_HEARTBEAT_SECONDS = 120
        private const val MAX_HEARTBEAT_SECONDS = 600

        private const val MIN_SILENT_AFTER_MS = 30_000L

        /** Two heartbeats and this margin without a frame make a silent stream. */
        private const val SILENCE_MARGIN_MS = 10_000L

        /**
         * The pace for the app's state, the watch settings, the network and the charger, slowed
         * down once for each of the [silences] the stream had on its network.
         */
        fun of(
            inForeground: Boolean,
            settings: WatchSettings,
            onMobileData: Boolean,
            charging: Boolean,
            silences: Int,
        ): WatchPace {
            var pace = of(inForeground, settings, PowerState(charging, onMobileData))
            repeat(silences) { pace = pace.afterSilence() }
            return pace
        }

        private fun of(inForeground: Boolean, settings: WatchSettings, power: PowerState): WatchPace {
            val backgroundMs = settings.backgroundMinutes * 60_000L
            if (inForeground) {
                // The background interval applies in the foreground too when the user asks for it.
                val periodMs = if (settings.everywhere) backgroundMs else settings.foregroundSeconds * 1_000L
                return WatchPace(true, null, true, periodMs, MIN_SILENT_AFTER_MS)
            }
            val heartbeat = when {
                power.charging -> CHARGING_HEARTBEAT_SECONDS
                power.onMobileData -> MOBILE_HEARTBEAT_SECONDS
                else -> NETWORK_HEARTBEAT_SECONDS
            }
            // On battery the server's heartbeat alone keeps the stream alive.
            return WatchPace(false, heartbeat, power.charging, backgroundMs, silentAfterMs(heartbeat))
        }

        private fun silentAfterMs(heartbeatSeconds: Int): Long =
            (2 * heartbeatSeconds * 1_000L + SILENCE_MARGIN_MS).coerceAtLeast(MIN_SILENT_AFTER_MS)

        /** Spreads a retry delay over up to half as long again, so devices do not retry together. */
        fun spreadRetryDelayMs(delayMs: Long): Long = delayMs + Random.nextLong(delayMs / 2 + 1)
    }
}
