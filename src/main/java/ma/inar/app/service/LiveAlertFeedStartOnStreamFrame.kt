package ma.inar.app.service

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference of arity 0 to onStreamFrame on the given feed.
 */
private class LiveAlertFeedStartOnStreamFrame(
    feed: LiveAlertFeed,
) : FunctionReferenceImpl(0, feed, LiveAlertFeed::class.java, "onStreamFrame", "onStreamFrame()V", 0), () -> Unit {
    /**
     * Calls onStreamFrame on the feed bound at construction.
     */
    override fun invoke(): Unit = (this.receiver as LiveAlertFeed).onStreamFrame()
}
