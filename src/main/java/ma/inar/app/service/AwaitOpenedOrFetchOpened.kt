package ma.inar.app.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/** Suspends until the socket reports that it is connected. */
internal class AwaitOpenedOrFetchOpened(private val feed: LiveAlertFeed) {

    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        val connected = feed.socket.isConnected()
        // Suspends until the flow emits true, so this only ever returns true.
        return connected.first { it }
    }
}
