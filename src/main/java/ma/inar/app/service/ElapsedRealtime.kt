package ma.inar.app.service

import android.os.SystemClock

/** Clock source backed by [SystemClock.elapsedRealtime]. */
internal object ElapsedRealtime : () -> Long {
    /**
     * Counts milliseconds since boot, including deep sleep, and is unaffected by wall-clock
     * changes.
     */
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
