/*
 * Immutable snapshot of tile cache download progress, size and last update.
 */
package ma.inar.app.service

/**
 * The defaults describe an idle cache holding zero bytes.
 */
data class TileCacheState(
    val isDownloading: Boolean = false,
    val progress: Float = 0f,
    val cacheSizeBytes: Long = 0,
    val lastUpdated: Long = 0
)
