/*
 * Holds one immutable snapshot of everything the settings screen shows, with defaults taken partly
 * from literal values and partly from constants on DevicePreferences and WatchSettings. Being a
 * data class, a changed state is made with copy().
 */
package ma.inar.app.ui.screens.settings

import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.local.WatchSettings

/**
 * Quiet hours are plain "HH:mm" strings, and the defaults run from 22:00 past midnight to 07:00.
 * The map tile cache size is kept as ready-formatted display text such as "0 KB" rather than as a
 * number.
 */
data class SettingsUiState(
    val language: String = "ar",
    val severityFilter: Int = 1,
    val categories: Set<String> = DevicePreferences.ALL_CATEGORIES,
    val quietHoursEnabled: Boolean = false,
    val quietHoursStart: String = "22:00",
    val quietHoursEnd: String = "07:00",
    val autoDetectRegion: Boolean = true,
    val manualRegions: Set<String> = emptySet(),
    val regionNames: List<String> = emptyList(),
    val isSyncing: Boolean = false,
    val syncError: String? = null,
    val isOffline: Boolean = false,
    val mapTileCacheSize: String = "0 KB",
    val lastSyncTimestamp: Long = 0L,
    val themeMode: String = DevicePreferences.THEME_SYSTEM,
    val overlayBubbleEnabled: Boolean = true,
    val followedRegionsAlways: Boolean = false,
    val elsewhereWarnings: String = DevicePreferences.ELSEWHERE_NONE,
    val watchEnabled: Boolean = true,
    val foregroundSyncSeconds: Int = WatchSettings.DEFAULT_FOREGROUND_SECONDS,
    val backgroundSyncMinutes: Int = WatchSettings.DEFAULT_BACKGROUND_MINUTES,
    val applyIntervalEverywhere: Boolean = false,
    val batteryExempt: Boolean = true
)
