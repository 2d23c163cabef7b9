package ma.inar.app.service

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Manages the on-disk map tile cache.
 * This class provides:
 * - Cache size tracking
 * - Cache clear functionality
 */
@Singleton
class MapTileManager
@Inject
constructor(
    @ApplicationContext private val context: Context,
) {
    // Tiles are kept under filesDir, so the system does not clear them as it may clear the cache
    // directory.
    private val cacheDir = File(context.filesDir, FOLDER)

    private val _state = MutableStateFlow(TileCacheState())
    val state: StateFlow<TileCacheState> = _state.asStateFlow()

    init {
        // Ensure cache directory exists
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        // Fills the state with the size on disk at construction; later writes are only reflected
        // after clearCache.
        updateCacheSize()
    }

    /**
     * Get total cache size, formatted in MB or KB.
     */
    fun getCacheSizeMb(): String {
        val bytes = calculateCacheSize()
        // The comparison is strictly greater, so exactly 1 MiB shows as "1024 KB". Example:
        // 1,572,864 bytes gives "1.5 MB". The default locale sets the decimal separator.
        return if (bytes > 1024 * 1024) {
            String.format("%.1f MB", bytes / (1024.0 * 1024.0))
        } else {
            String.format("%.0f KB", bytes / 1024.0)
        }
    }

    /**
     * Clear all cached map tiles.
     */
    fun clearCache() {
        cacheDir.listFiles()?.forEach { file ->
            file.deleteRecursively()
        }
        updateCacheSize()
    }

    private fun calculateCacheSize(): Long {
        // Counts files in nested directories too, not just direct children.
        return cacheDir.walkTopDown()
            .filter { it.isFile }
            .map { it.length() }
            .sum()
    }

    private fun updateCacheSize() {
        val bytes = calculateCacheSize()
        _state.value = _state.value.copy(cacheSizeBytes = bytes)
    }

    companion object {
        /** The folder under filesDir that holds the tiles; the application points osmdroid at it. */
        const val FOLDER = "map_tiles"
    }
}
