package ma.inar.app.service.watch

/**
 * Keeps the device awake while the feed fetches or waits for the stream, for as long as any
 * owner holds it. Holding or releasing twice for the same owner changes nothing.
 */
interface FetchWakeLock {
    fun hold(owner: String)

    fun release(owner: String)

    /** Releases every owner's hold. */
    fun releaseAll()
}
