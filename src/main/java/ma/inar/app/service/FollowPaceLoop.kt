package ma.inar.app.service

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ma.inar.app.service.watch.WatchPace

/** Runs the poll path for the selected follow pace. */
internal class FollowPaceLoop(
    private val wasForeground: Ref.BooleanRef,
    private val feed: LiveAlertFeed,
) {

    suspend operator fun invoke(pace: WatchPace) {
        // True only on a background-to-foreground switch, because the ref keeps its value between
        // calls.
        val cameToFront = pace.foreground && !wasForeground.element
        wasForeground.element = pace.foreground
        feed.pace = pace
        if (cameToFront) feed.fetchedAtFront.set(true)
        if (!feed.openStream(pace)) feed.fetchedAtFront.set(false)

        // Background paces rely on the watchdog alone and return here.
        if (!pace.foreground) {
            feed.scheduleWatchdog(pace)
            return
        }

        feed.watchdog.cancel()
        if (cameToFront) feed.work?.launch { feed.sync() }

        // The first poll waits a full period.
        delay(pace.periodMs)
        // This never exits; it stops only when the coroutine is cancelled.
        while (true) {
            feed.work?.launch {
                feed.markExpired()
                feed.sync()
            }
            delay(pace.periodMs)
        }
    }
}
