package ma.inar.app.service

import kotlinx.coroutines.delay

/** After a short delay, reopens the stream if the network changed, then reschedules the watchdog. */
internal class FollowNetworkRecheck(
    private val feed: LiveAlertFeed,
    private val network: Long?,
) {
    suspend operator fun invoke() {
        // Waits 300 ms, then reopens only if the network differs from the one at open.
        delay(300)
        if (feed.networkAtOpen != network) feed.reopenAndFetch()
        // The watchdog is rescheduled only when a pace is set.
        feed.pace?.let { feed.scheduleWatchdog(it) }
    }
}
