package ma.inar.app.service

import kotlin.jvm.internal.FunctionReferenceImpl
import ma.inar.app.data.remote.websocket.LiveAlertEvent

/**
 * Bound reference of arity 1 to onEvent on the given feed, usable wherever a (LiveAlertEvent) ->
 * Unit is expected.
 */
private class LiveAlertFeedStartOnEvent(
    feed: LiveAlertFeed,
) : FunctionReferenceImpl(1, feed, LiveAlertFeed::class.java, "onEvent", "onEvent(Lma/inar/app/data/remote/websocket/LiveAlertEvent;)V", 0),
    (LiveAlertEvent) -> Unit {
    /**
     * Forwards each event to the feed bound at construction.
     */
    override fun invoke(p0: LiveAlertEvent) = (this.receiver as LiveAlertFeed).onEvent(p0)
}
