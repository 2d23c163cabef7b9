package ma.inar.app.service

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference of arity 0 to onStreamOpened on the given feed.
 */
private class LiveAlertFeedStartOnStreamOpened(
    feed: LiveAlertFeed,
) : FunctionReferenceImpl(0, feed, LiveAlertFeed::class.java, "onStreamOpened", "onStreamOpened()V", 0), () -> Unit {
    /**
     * Calls onStreamOpened on the feed bound at construction.
     */
    override fun invoke(): Unit = (this.receiver as LiveAlertFeed).onStreamOpened()
}
