package ma.inar.app.service

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference of arity 0 to onStreamLost on the given feed.
 */
private class LiveAlertFeedStartOnStreamLost(
    feed: LiveAlertFeed,
) : FunctionReferenceImpl(0, feed, LiveAlertFeed::class.java, "onStreamLost", "onStreamLost()V", 0), () -> Unit {
    /**
     * Calls onStreamLost on the feed bound at construction.
     */
    override fun invoke(): Unit = (this.receiver as LiveAlertFeed).onStreamLost()
}
