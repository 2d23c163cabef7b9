/*
 * Caches alert images on disk, one subfolder per alert id, with each file named by image id plus a
 * `.full` or `.thumbnail` suffix. `file` returns a cached non-empty file, or downloads one by
 * resolving the image URL against the API base and streaming into a uniquely named `.part` file
 * that is then renamed into place. `keepOnly` prunes unlisted folders and files and stray
 * partials. It skips partials whose paths are in the `writing` set that `file` maintains.
 */
package ma.inar.app.data.images

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ma.inar.app.domain.model.AlertImage
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

/** On-disk cache of the images attached to alerts, one folder per alert. */
@Singleton
class AlertImageStore(
    private val root: File,
    private val client: OkHttpClient,
    private val apiBaseUrl: String,
) {
    /**
     * Places the cache in the app's no-backup directory. The primary constructor accepts any root.
     */
    @Inject constructor(
        @ApplicationContext context: Context,
        client: OkHttpClient,
        @Named("api_base_url") apiBaseUrl: String,
    ) : this(File(context.noBackupFilesDir, FOLDER), client, apiBaseUrl)

    /** Paths of the `.part` files that fetches are writing now. */
    private val writing = ConcurrentHashMap.newKeySet<String>()

    /** The cached file — fetching it first if needed, or `null` if it cannot be had. */
    suspend fun file(alertId: String, image: AlertImage, thumbnail: Boolean): File? =
        withContext(Dispatchers.IO) {
            // Ids that fail the identifier pattern yield no path, so such images are never fetched
            // or cached.
            val dest = target(alertId, image.id, thumbnail) ?: return@withContext null
            if (dest.isFile && dest.length() > 0L) return@withContext dest

            val base = apiBaseUrl.toHttpUrlOrNull() ?: return@withContext null
            // OkHttp's resolve accepts relative references, and an absolute image URL replaces the
            // base entirely.
            val url = base.resolve(if (thumbnail) image.thumbnailUrl else image.url)
                ?: return@withContext null

            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    // 404/410: the image is gone, so drop any cached copies of it.
                    if (response.code == 404 || response.code == 410) {
                        forget(alertId, image.id)
                        return@withContext null
                    }
                    if (!response.isSuccessful) return@withContext null
                    val body = response.body ?: return@withContext null
                    // contentLength is -1 when unknown, so this rejects only declared oversize
                    // bodies; the read loop enforces the limit while streaming.
                    if (body.contentLength() > MAX_BYTES) return@withContext null

                    dest.parentFile?.mkdirs()
                    // A random suffix keeps concurrent fetches of the same image from sharing a
                    // partial file.
                    val partial = File(dest.parentFile, "${dest.name}.${UUID.randomUUID()}.part")
                    // Registering before any byte is written stops `keepOnly` from deleting this
                    // partial mid-fetch.
                    writing += partial.path
                    try {
                        partial.sink().buffer().use { sink ->
                            val source = body.source()
                            var total = 0L
                            while (true) {
                                val read = source.read(sink.buffer, CHUNK)
                                if (read == -1L) break
                                total += read
                                // The throw skips the rename, the finally deletes the partial, and
                                // the catch below returns null.
                                if (total > MAX_BYTES) throw IOException("image over $MAX_BYTES bytes")
                                sink.emitCompleteSegments()
                            }
                        }
                        if (partial.length() <= 0L || !partial.renameTo(dest)) return@withContext null
                    } finally {
                        // After a successful rename the partial path no longer exists, so this
                        // delete only cleans up failures.
                        partial.delete()
                        writing -= partial.path
                    }
                    dest
                }
            } catch (e: IOException) {
                null
            }
        }

    /**
     * Drops every cached image not named in [shown], and every leftover `.part`
     * file from an interrupted fetch; a wanted image's fetch still writing keeps its own.
     */
    suspend fun keepOnly(shown: Map<String, Set<String>>) = withContext(Dispatchers.IO) {
        val folders = root.listFiles() ?: return@withContext
        for (folder in folders) {
            val wanted = shown[folder.name]
            if (wanted.isNullOrEmpty()) {
                folder.deleteRecursively()
                continue
            }
            folder.listFiles()?.forEach { file ->
                val id = file.name.substringBefore('.')
                // `&&` binds tighter than `||`: any unwanted file goes, and a wanted image's
                // partial goes only when no fetch is writing it.
                if (id !in wanted || file.name.endsWith(".part") && file.path !in writing) file.delete()
            }
        }
    }

    private fun forget(alertId: String, imageId: String) {
        target(alertId, imageId, thumbnail = false)?.delete()
        target(alertId, imageId, thumbnail = true)?.delete()
    }

    private fun target(alertId: String, imageId: String, thumbnail: Boolean): File? {
        // Only letters, digits and hyphens are allowed, so an id can never hold a separator or
        // "..".
        if (!IDENTIFIER.matches(alertId) || !IDENTIFIER.matches(imageId)) return null
        return File(File(root, alertId), "$imageId${if (thumbnail) ".thumbnail" else ".full"}")
    }

    companion object {
        const val FOLDER = "alert-images"
        /**
         * Each read moves at most this many bytes, and emitCompleteSegments writes full segments
         * out, so the buffer stays small.
         */
        private const val CHUNK = 64L * 1024

        /** Only ids of this form may become a path segment. */
        private val IDENTIFIER = Regex("[A-Za-z0-9-]{1,64}")

        /** Largest image accepted for caching. */
        private const val MAX_BYTES: Long = 8L * 1024 * 1024
    }
}
