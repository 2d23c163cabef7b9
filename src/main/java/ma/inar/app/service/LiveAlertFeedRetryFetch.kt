package ma.inar.app.service

import kotlin.jvm.internal.Ref

/** Runs a fresh fetch and records in [fetched] whether it succeeded. */
private suspend fun LiveAlertFeed.fetchInto(fetched: Ref.BooleanRef) {
    // The result is written through the ref, so the caller can read it once this suspending call
    // returns.
    fetched.element = fetchAfresh()
}
