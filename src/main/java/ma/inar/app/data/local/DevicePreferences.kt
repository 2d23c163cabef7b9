package ma.inar.app.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * One instance per process, so every reader shares the same watchSettings flow.
 */
@Singleton
class DevicePreferences(private val prefs: SharedPreferences) {

    /**
     * Hilt uses this constructor to build the encrypted store. The primary constructor accepts any
     * SharedPreferences instance.
     */
    @Inject
    constructor(@ApplicationContext context: Context) : this(createEncryptedPrefs(context))

    /**
     * All setters use apply(), so a read on this instance right after a write returns the new
     * value while the disk write finishes in the background.
     */
    var deviceId: String?
        get() = prefs.getString(KEY_DEVICE_ID, null)
        set(value) = prefs.edit().putString(KEY_DEVICE_ID, value).apply()

    var deviceSecret: String?
        get() = prefs.getString(KEY_DEVICE_SECRET, null)
        set(value) = prefs.edit().putString(KEY_DEVICE_SECRET, value).apply()

    var language: String?
        get() = prefs.getString(KEY_LANGUAGE, null)
        set(value) = prefs.edit().putString(KEY_LANGUAGE, value).apply()

    var onboardingCompleted: Boolean
        get() = prefs.getBoolean(KEY_ONBOARDING_COMPLETED, false)
        set(value) = prefs.edit().putBoolean(KEY_ONBOARDING_COMPLETED, value).apply()

    var pushToken: String?
        get() = prefs.getString(KEY_PUSH_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_PUSH_TOKEN, value).apply()

    var syncedPushToken: String?
        get() = prefs.getString(KEY_PUSH_TOKEN_SYNCED, null)
        set(value) = prefs.edit().putString(KEY_PUSH_TOKEN_SYNCED, value).apply()

    var lastSyncTime: String?
        get() = prefs.getString(KEY_LAST_SYNC_TIME, null)
        set(value) = prefs.edit().putString(KEY_LAST_SYNC_TIME, value).apply()

    // Last known location — stored as raw double bits.
    var lastLatitude: Double
        get() = java.lang.Double.longBitsToDouble(prefs.getLong(KEY_LAST_LATITUDE, 0))
        set(value) = prefs.edit().putLong(KEY_LAST_LATITUDE, java.lang.Double.doubleToRawLongBits(value)).apply()

    /**
     * Stored as raw bits because SharedPreferences has no double type. A missing key reads as bits
     * 0, which decodes to 0.0.
     */
    var lastLongitude: Double
        get() = java.lang.Double.longBitsToDouble(prefs.getLong(KEY_LAST_LONGITUDE, 0))
        set(value) = prefs.edit().putLong(KEY_LAST_LONGITUDE, java.lang.Double.doubleToRawLongBits(value)).apply()

    // --- Alert filtering & notifications ---

    /** Minimum severity level to show. Default: 1. */
    var severityFilter: Int
        get() = prefs.getInt(KEY_SEVERITY_FILTER, 1)
        set(value) = prefs.edit().putInt(KEY_SEVERITY_FILTER, value).apply()

    /** Enabled alert categories. Default: all categories enabled. */
    var categories: Set<String>
        get() = prefs.getStringSet(KEY_CATEGORIES, null) ?: ALL_CATEGORIES
        set(value) = prefs.edit().putStringSet(KEY_CATEGORIES, value).apply()

    var quietHoursEnabled: Boolean
        get() = prefs.getBoolean(KEY_QUIET_HOURS_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_QUIET_HOURS_ENABLED, value).apply()

    /** Quiet-hours window as "HH:mm". */
    var quietHoursStart: String
        get() = prefs.getString(KEY_QUIET_HOURS_START, "22:00") ?: "22:00"
        set(value) = prefs.edit().putString(KEY_QUIET_HOURS_START, value).apply()

    var quietHoursEnd: String
        get() = prefs.getString(KEY_QUIET_HOURS_END, "07:00") ?: "07:00"
        set(value) = prefs.edit().putString(KEY_QUIET_HOURS_END, value).apply()

    // --- Regional subscription ---

    /** When true, the user's region is detected automatically. */
    var autoDetectRegion: Boolean
        get() = prefs.getBoolean(KEY_AUTO_DETECT_REGION, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_DETECT_REGION, value).apply()

    /** Manually-followed areas. */
    var manualRegions: Set<String>
        get() = prefs.getStringSet(KEY_MANUAL_REGIONS, emptySet()) ?: emptySet()
        set(value) = prefs.edit().putStringSet(KEY_MANUAL_REGIONS, value).apply()

    /**
     * Reads 0 until the first write.
     */
    var lastSyncTimestamp: Long
        get() = prefs.getLong(KEY_LAST_SYNC_TIMESTAMP, 0L)
        set(value) = prefs.edit().putLong(KEY_LAST_SYNC_TIMESTAMP, value).apply()

    /** Appearance preference: follow the system, or force light/dark. */
    var themeMode: String
        get() = prefs.getString(KEY_THEME_MODE, THEME_SYSTEM) ?: THEME_SYSTEM
        set(value) = prefs.edit().putString(KEY_THEME_MODE, value).apply()

    /** Whether the floating bubble over other apps is enabled. */
    var overlayBubbleEnabled: Boolean
        get() = prefs.getBoolean(KEY_OVERLAY_BUBBLE, true)
        set(value) = prefs.edit().putBoolean(KEY_OVERLAY_BUBBLE, value).apply()

    // --- Alert watch (sync cadence; changes are mirrored into [watchSettings]) ---

    var alertWatchEnabled: Boolean
        get() = prefs.getBoolean(KEY_ALERT_WATCH_ENABLED, true)
        set(value) {
            // The flow updates at once, even though apply() writes to disk asynchronously.
            // Collectors react before the write lands.
            prefs.edit().putBoolean(KEY_ALERT_WATCH_ENABLED, value).apply()
            _watchSettings.update { it.copy(enabled = value) }
        }

    /**
     * How often to poll for alerts while the app is in the foreground, in seconds.
     * Default is 30s.
     */
    var foregroundSyncSeconds: Int
        get() = prefs.getInt(KEY_FOREGROUND_SYNC_SECONDS, WatchSettings.DEFAULT_FOREGROUND_SECONDS)
        set(value) {
            prefs.edit().putInt(KEY_FOREGROUND_SYNC_SECONDS, value).apply()
            _watchSettings.update { it.copy(foregroundSeconds = value) }
        }

    /**
     * Sync frequency for the background worker, in minutes. Default is 1.
     */
    var backgroundSyncMinutes: Int
        get() = prefs.getInt(KEY_BACKGROUND_SYNC_MINUTES, WatchSettings.DEFAULT_BACKGROUND_MINUTES)
        set(value) {
            prefs.edit().putInt(KEY_BACKGROUND_SYNC_MINUTES, value).apply()
            _watchSettings.update { it.copy(backgroundMinutes = value) }
        }

    /**
     * Whether the background sync interval should also be used while the app is in the
     * foreground. Off by default.
     */
    var applyIntervalEverywhere: Boolean
        get() = prefs.getBoolean(KEY_APPLY_INTERVAL_EVERYWHERE, false)
        set(value) {
            prefs.edit().putBoolean(KEY_APPLY_INTERVAL_EVERYWHERE, value).apply()
            _watchSettings.update { it.copy(everywhere = value) }
        }

    /**
     * The alert ids already announced, persisted so they survive a process restart.
     */
    var announcedAlerts: String?
        get() = prefs.getString(KEY_ANNOUNCED_ALERTS, null)
        set(value) = prefs.edit().putString(KEY_ANNOUNCED_ALERTS, value).apply()

    /**
     * An exact 0.0 in either coordinate counts as no location, because 0.0 is also what an unset
     * key decodes to.
     */
    val hasLocation: Boolean get() =
        lastLatitude != 0.0 && lastLongitude != 0.0

    /**
     * Persists the last known location.
     */
    fun setLocation(latitude: Double, longitude: Double) {
        // Both coordinates go in one edit, so a reader never sees a new latitude paired with an
        // old longitude.
        prefs.edit()
            .putLong(KEY_LAST_LATITUDE, java.lang.Double.doubleToRawLongBits(latitude))
            .putLong(KEY_LAST_LONGITUDE, java.lang.Double.doubleToRawLongBits(longitude))
            .apply()
    }

    /**
     * Whether alerts in the user's *followed* areas are shown regardless of where the user is
     * located. Off by default.
     */
    var followedRegionsAlways: Boolean
        get() = prefs.getBoolean(KEY_FOLLOWED_ALWAYS, false)
        set(value) = prefs.edit().putBoolean(KEY_FOLLOWED_ALWAYS, value).apply()

    /**
     * How much seismic activity outside the user's regions to surface: [ELSEWHERE_NONE],
     * [ELSEWHERE_FEED] or [ELSEWHERE_NOTIFY]. Unknown values fall back to [ELSEWHERE_NONE].
     */
    var elsewhereWarnings: String
        get() = prefs.getString(KEY_ELSEWHERE, ELSEWHERE_NONE)
            ?.takeIf { it in ELSEWHERE_VALUES } ?: ELSEWHERE_NONE
        set(value) = prefs.edit().putString(KEY_ELSEWHERE, if (value in ELSEWHERE_VALUES) value else ELSEWHERE_NONE).apply()

    /**
     * Record that [alertId] was delivered via [channel] ([RECEIPT_PUSH] or [RECEIPT_LIVE]).
     * Idempotent: an alert already reported (or already queued) once isn't queued again.
     */
    fun noteReceived(alertId: String, channel: String) {
        // The sent set holds bare alert ids, not "id|channel" entries, so the check matches on id
        // alone.
        if (alertId in receiptsSent) return
        val pending = receiptsPending
        // Deduplicates by alert id alone, so the first channel queued wins. A later note for the
        // same alert over the other channel is dropped.
        if (pending.any { it.substringBefore('|') == alertId }) return
        prefs.edit().putStringSet(KEY_RECEIPTS_PENDING, pending + "$alertId|$channel").apply()
    }

    /** Record that the user acknowledged [alertId] (queued for the server). */
    fun noteAcknowledged(alertId: String) {
        // The store is a set, so acknowledging the same alert twice queues it only once.
        prefs.edit().putStringSet(KEY_ACKS_PENDING, acksPending + alertId).apply()
    }

    /** The receipts to report this tick: (alertId, channel) pairs and acknowledged alert ids. */
    fun receiptsToSend(): Pair<List<Pair<String, String>>, List<String>> {
        // Each entry splits at its first '|', so "a1|push" becomes ("a1", "push").
        val received = receiptsPending.map {
            it.substringBefore('|') to it.substringAfter('|')
        }
        return received to acksPending.toList()
    }

    /** Confirm the server recorded them — drop from pending and remember they were sent. */
    fun receiptsWereSent(received: List<Pair<String, String>>, acknowledged: List<String>) {
        // Uses only the ids, so the reported channel plays no part in what gets removed.
        val sentIds = received.map { it.first }.toSet()
        prefs.edit()
            .putStringSet(KEY_RECEIPTS_PENDING, receiptsPending.filterNot { it.substringBefore('|') in sentIds }.toSet())
            .putStringSet(KEY_ACKS_PENDING, acksPending - acknowledged.toSet())
            .putStringSet(KEY_RECEIPTS_SENT, (receiptsSent + sentIds).toList().takeLast(RECEIPTS_KEPT).toSet())
            .apply()
    }

    // --- "I'm marked safe" — a per-alert declaration the device keeps ---

    /** Mark yourself (or not) safe for [alertId]. Stored on this device only. */
    fun setMarkedSafe(alertId: String, safe: Boolean) {
        // Creates one key per alert id. These keys are removed only by clear().
        prefs.edit().putBoolean("$KEY_MARKED_SAFE_PREFIX$alertId", safe).apply()
    }

    /** Whether the user has marked themself safe for [alertId] (this device only). */
    fun isMarkedSafe(alertId: String): Boolean =
        prefs.getBoolean("$KEY_MARKED_SAFE_PREFIX$alertId", false)

    /**
     * True only when both the id and the secret are present.
     */
    val isRegistered: Boolean get() =
        deviceId != null && deviceSecret != null

    fun storeCredentials(id: String, secret: String) {
        // Id and secret are written in one edit, so isRegistered never sees only one of them.
        prefs.edit().putString(KEY_DEVICE_ID, id).putString(KEY_DEVICE_SECRET, secret).apply()
    }

    /** Remove all stored data from secure storage and reset the watch settings. */
    fun clear() {
        // Wipes every key, including credentials, receipts, acknowledgements and marked-safe
        // flags.
        prefs.edit().clear().apply()
        // The flow is set to WatchSettings() directly, without re-reading the now-empty
        // preferences.
        _watchSettings.value = WatchSettings()
    }

    private val receiptsPending: Set<String>
        get() = prefs.getStringSet(KEY_RECEIPTS_PENDING, emptySet()) ?: emptySet()
    private val acksPending: Set<String>
        get() = prefs.getStringSet(KEY_ACKS_PENDING, emptySet()) ?: emptySet()
    private val receiptsSent: Set<String>
        get() = prefs.getStringSet(KEY_RECEIPTS_SENT, emptySet()) ?: emptySet()

    /**
     * Built from the stored values once, when the instance is created. After that it changes only
     * through the four watch setters and clear(), so writing these keys any other way leaves the
     * flow stale.
     */
    private val _watchSettings: MutableStateFlow<WatchSettings> = MutableStateFlow(
        WatchSettings(
            enabled = alertWatchEnabled,
            foregroundSeconds = foregroundSyncSeconds,
            backgroundMinutes = backgroundSyncMinutes,
            everywhere = applyIntervalEverywhere,
        ),
    )
    val watchSettings: StateFlow<WatchSettings> = _watchSettings.asStateFlow()

    /**
     * The user's acknowledgement of an alert, keyed by the alert's id. Replaces any earlier
     * acknowledgement of the same alert.
     */
    fun acknowledgeAlert(alertId: String, citizenGrade: Int, alertGrade: Int) {
        // Drops any earlier entry for this alert before adding, so each alert keeps exactly one
        // acknowledgement.
        val entries = acknowledgedAlerts.filterNot { AlertAcknowledgement.alertIdOf(it) == alertId }
            .toMutableSet()
        entries.add(AlertAcknowledgement(citizenGrade, alertGrade).toEntry(alertId))
        prefs.edit().putStringSet(KEY_ACKNOWLEDGED_ALERTS, entries).apply()
    }

    /** The stored acknowledgement for [alertId], or null if not yet acknowledged. */
    fun acknowledgement(alertId: String): AlertAcknowledgement? =
        acknowledgedAlerts.firstOrNull { AlertAcknowledgement.alertIdOf(it) == alertId }
            ?.let(AlertAcknowledgement::fromEntry)

    private val acknowledgedAlerts: Set<String>
        get() = prefs.getStringSet(KEY_ACKNOWLEDGED_ALERTS, emptySet()) ?: emptySet()

    companion object {
        // Renaming the file or any key below leaves existing data unreadable under the new name.
        private const val PREFS_NAME = "inar_device"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_DEVICE_SECRET = "device_secret"
        private const val KEY_LANGUAGE = "language"
        private const val KEY_ONBOARDING_COMPLETED = "onboarding_completed"
        private const val KEY_PUSH_TOKEN = "push_token"
        private const val KEY_PUSH_TOKEN_SYNCED = "push_token_synced"
        private const val KEY_LAST_SYNC_TIME = "last_sync_time"
        private const val KEY_LAST_LATITUDE = "last_latitude"
        private const val KEY_LAST_LONGITUDE = "last_longitude"
        private const val KEY_SEVERITY_FILTER = "severity_filter"
        private const val KEY_CATEGORIES = "categories"
        private const val KEY_QUIET_HOURS_ENABLED = "quiet_hours_enabled"
        private const val KEY_QUIET_HOURS_START = "quiet_hours_start"
        private const val KEY_QUIET_HOURS_END = "quiet_hours_end"
        private const val KEY_AUTO_DETECT_REGION = "auto_detect_region"
        private const val KEY_MANUAL_REGIONS = "manual_regions"
        private const val KEY_LAST_SYNC_TIMESTAMP = "last_sync_timestamp"
        private const val KEY_THEME_MODE = "theme_mode"
        private const val KEY_OVERLAY_BUBBLE = "overlay_bubble_enabled"
        private const val KEY_ALERT_WATCH_ENABLED = "alert_watch_enabled"
        private const val KEY_FOREGROUND_SYNC_SECONDS = "foreground_sync_seconds"
        private const val KEY_BACKGROUND_SYNC_MINUTES = "background_sync_minutes"
        private const val KEY_APPLY_INTERVAL_EVERYWHERE = "apply_interval_everywhere"
        private const val KEY_ANNOUNCED_ALERTS = "announced_alerts"
        private const val KEY_FOLLOWED_ALWAYS = "followed_regions_always"
        private const val KEY_ELSEWHERE = "elsewhere_warnings"
        private const val KEY_RECEIPTS_PENDING = "receipts_pending"
        private const val KEY_ACKS_PENDING = "receipts_acks_pending"
        private const val KEY_RECEIPTS_SENT = "receipts_sent"
        private const val KEY_ACKNOWLEDGED_ALERTS = "acknowledged_alert_ids"
        private const val KEY_MARKED_SAFE_PREFIX = "marked_safe_"
        // Upper bound on alert ids remembered as already reported.
        private const val RECEIPTS_KEPT = 300

        /** Elsewhere seismic activity: no notifications. */
        const val ELSEWHERE_NONE = "none"
        /** Show in the feed only. */
        const val ELSEWHERE_FEED = "feed"
        /** Also notify. */
        const val ELSEWHERE_NOTIFY = "notify"
        // Checked on both read and write, so a value outside this set is never stored or returned.
        val ELSEWHERE_VALUES = setOf(ELSEWHERE_NONE, ELSEWHERE_FEED, ELSEWHERE_NOTIFY)
        // Receipt channel tags — what delivered the alert.
        const val RECEIPT_PUSH = "push"
        const val RECEIPT_LIVE = "live"
        const val THEME_SYSTEM = "system"
        const val THEME_LIGHT = "light"
        const val THEME_DARK = "dark"

        // Returned only when the key is absent. A stored empty set stays empty and does not fall
        // back to all categories.
        val ALL_CATEGORIES = setOf(
            "seismic", "meteorological", "hydrological", "fire", "public_health",
            "industrial_hazmat", "public_safety", "infrastructure",
        )

        /**
         * Create an EncryptedSharedPreferences backed by an AES-256-GCM MasterKey, with
         * AES-256-SIV key encryption and AES-256-GCM value encryption.
         */
        internal fun createEncryptedPrefs(context: Context, name: String = PREFS_NAME): SharedPreferences {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            // Both key names and values are encrypted. Data from a plain SharedPreferences file
            // with the same name is not readable through this instance.
            return EncryptedSharedPreferences.create(
                context,
                name,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        }
    }
}
