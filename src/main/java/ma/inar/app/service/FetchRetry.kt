package ma.inar.app.service

/** Runs the feed's retrying fetch. */
internal class FetchRetry(private val feed: LiveAlertFeed) {

    /**
     * Nothing is caught here; failures from retryFetch propagate to the caller.
     */
    suspend operator fun invoke() {
        feed.retryFetch()
    }
}
