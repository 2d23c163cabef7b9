package ma.inar.app.service.watch

/**
 * Wakes the live feed at a later time so that it can check on itself in the background, even
 * while the device sleeps.
 */
interface Watchdog {
    /** Arms the watchdog to go off in [delayMs] milliseconds, replacing any pending alarm. */
    fun schedule(delayMs: Long)

    /** Disarms the pending alarm, if any. */
    fun cancel()
}
