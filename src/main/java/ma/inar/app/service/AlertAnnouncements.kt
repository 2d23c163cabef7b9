package ma.inar.app.service

import javax.inject.Inject
import javax.inject.Singleton
import ma.inar.app.data.local.DevicePreferences

/**
 * What the app has already announced for each alert it has seen — the highest
 * severity grade it raised, and the highest grade and time it arrived over the
 * live stream. The set is persisted, one line per alert, and keeps at most
 * [MAX_ENTRIES] alerts, forgetting the oldest first.
 */
@Singleton
class AlertAnnouncements(
    /** Reads the stored set at construction: one line per alert, `id|grade|liveGrade|liveAtMs`. */
    load: () -> String?,
    private val save: (String) -> Unit,
) {

    @Inject
    constructor(prefs: DevicePreferences) : this(
        load = { prefs.announcedAlerts },
        save = { prefs.announcedAlerts = it },
    )

    private data class Entry(
        val grade: Int,
        /** Highest grade that ARRIVED over the stream, or null when only a push did. */
        val liveGrade: Int?,
        val liveAtMs: Long,
    )

    private val entries = LinkedHashMap<String, Entry>()

    /**
     * True when nothing could be loaded at construction and the set has not
     * been written since.
     */
    @get:Synchronized
    var neverStored: Boolean
        private set

    init {
        // A load that throws counts the same as nothing stored, so neverStored becomes true.
        val stored = runCatching { load() }.getOrNull()
        neverStored = stored == null
        for (line in stored.orEmpty().lineSequence()) {
            // Unreadable lines are skipped. For a duplicate id, the later line's values win but
            // keep the earlier line's position.
            val (id, entry) = parse(line) ?: continue
            entries[id] = entry
        }
        // The stored text may hold more than MAX_ENTRIES lines.
        trim()
    }

    /**
     * Seed the set from the grades already held. For an alert already known,
     * the higher of the two grades wins.
     */
    @Synchronized
    fun startWith(held: Map<String, Int>) {
        for ((id, grade) in held) {
            val existing = entries.remove(id)
            // Re-insert: the entry must land in the most-recent position.
            entries[id] = Entry(
                grade = maxOf(grade, existing?.grade ?: grade),
                liveGrade = existing?.liveGrade,
                liveAtMs = existing?.liveAtMs ?: 0L,
            )
        }
        trim()
        write()
        neverStored = false
    }

    @Synchronized
    fun highestGrade(alertId: String): Int? = entries[alertId]?.grade

    /**
     * Record what was just raised and persist the set right away.
     */
    @Synchronized
    fun record(alertId: String, grade: Int, byLiveStream: Boolean, nowMs: Long) {
        val existing = entries.remove(alertId)
        // Re-insert: the entry must land in the most-recent position.
        entries[alertId] = Entry(
            grade = maxOf(grade, existing?.grade ?: grade),
            liveGrade = if (byLiveStream) maxOf(grade, existing?.liveGrade ?: grade) else existing?.liveGrade,
            liveAtMs = if (byLiveStream) nowMs else existing?.liveAtMs ?: 0L,
        )
        trim()
        write()
        neverStored = false
    }

    private fun write() {
        // A failed save is ignored; the in-memory set stays as it is.
        runCatching { save(entries.entries.joinToString("\n") { (id, entry) -> format(id, entry) }) }
    }

    /**
     * True when the live stream already announced this alert at [grade] or
     * higher within the last [SAME_NEWS_WINDOW_MS].
     */
    @Synchronized
    fun liveStreamJustAnnounced(alertId: String, grade: Int, nowMs: Long): Boolean {
        val entry = entries[alertId] ?: return false
        val live = entry.liveGrade ?: return false
        // A negative difference (clock set back) counts as not announced. With liveAtMs 1000: now
        // 60_999 is inside, 61_000 is not.
        return live >= grade && nowMs - entry.liveAtMs in 0 until SAME_NEWS_WINDOW_MS
    }

    private fun trim() {
        // Insertion order plus remove-then-put in record and startWith makes the first key the
        // least recently recorded alert.
        while (entries.size > MAX_ENTRIES) entries.remove(entries.keys.first())
    }

    companion object {
        const val SAME_NEWS_WINDOW_MS = 60_000L

        /** Beyond this many alerts, the oldest are forgotten. */
        private const val MAX_ENTRIES = 200

        private const val SEPARATOR = '|'

        private const val NO_LIVE_GRADE = "-"

        private fun format(alertId: String, entry: Entry): String =
            listOf(alertId, entry.grade, entry.liveGrade ?: NO_LIVE_GRADE, entry.liveAtMs)
                .joinToString(SEPARATOR.toString())

        /** `null` when the line is not understood. */
        private fun parse(line: String): Pair<String, Entry>? {
            // An id containing the separator yields more than four fields, so its line is dropped
            // on the next load.
            val fields = line.split(SEPARATOR)
            if (fields.size != 4) return null
            val id = fields[0].takeIf { it.isNotBlank() } ?: return null
            val grade = fields[1].toIntOrNull() ?: return null
            val liveGrade = when (val it = fields[2]) {
                NO_LIVE_GRADE -> null
                else -> it.toIntOrNull() ?: return null
            }
            val liveAtMs = fields[3].toLongOrNull() ?: return null
            return id to Entry(grade, liveGrade, liveAtMs)
        }
    }
}
