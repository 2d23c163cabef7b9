package ma.inar.app.service.watch

import android.content.Context
import android.os.PowerManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A [FetchWakeLock] on one partial system wake lock, held while at least one owner holds it.
 */
@Singleton
class SystemFetchWakeLock @Inject constructor(
    @ApplicationContext context: Context,
) : FetchWakeLock {

    private val lock: PowerManager.WakeLock? =
        context.getSystemService(PowerManager::class.java)
            ?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG)
            ?.apply { setReferenceCounted(false) }

    /** Guarded by this instance's monitor. */
    private val owners = HashSet<String>()

    @Synchronized
    override fun hold(owner: String) {
        // Only the first owner acquires; the others share its hold.
        if (owners.add(owner) && owners.size == 1) lock?.acquire(MAX_HOLD_MS)
    }

    @Synchronized
    override fun release(owner: String) {
        if (owners.remove(owner) && owners.isEmpty()) releaseLock()
    }

    @Synchronized
    override fun releaseAll() {
        owners.clear()
        releaseLock()
    }

    private fun releaseLock() {
        if (lock?.isHeld == true) lock.release()
    }

    private companion object {
        const val TAG = "INAR:fetch"

        /** The system lets go by itself after this long, whatever the owners do. */
        const val MAX_HOLD_MS = 10 * 60 * 1000L
    }
}
