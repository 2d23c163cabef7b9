/*
 * SettingsViewModel keeps the settings screen in one StateFlow, seeded from DevicePreferences at
 * construction, and each setter writes DevicePreferences before updating that state. Language,
 * severity, category, quiet-hours, auto-detect, followed-region and elsewhere-warning changes also
 * schedule a debounced push to DeviceRepository, which sends the latest state snapshot once edits
 * pause. Other settings act only on local services: the night mode, the bubble and watch services,
 * the sync scheduler and the map tile cache. Region display names come from a collected region
 * list and are recomputed whenever the language or the codes change. A failed push shows up as
 * isOffline or syncError.
 */
package ma.inar.app.ui.screens.settings

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.components.SingletonComponent
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.data.local.WatchSettings
import ma.inar.app.data.remote.dto.RegionDto
import ma.inar.app.data.remote.dto.displayName
import ma.inar.app.domain.repository.DeviceRepository
import ma.inar.app.domain.repository.RegionRepository
import ma.inar.app.service.AlertBubbleService
import ma.inar.app.service.LiveAlertFeed
import ma.inar.app.service.MapTileManager
import ma.inar.app.service.sync.SyncScheduler
import ma.inar.app.service.watch.AlertWatchService
import ma.inar.app.ui.util.BatteryExemption

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val application: Application,
    private val prefs: DevicePreferences,
    private val repository: DeviceRepository,
    private val mapTileManager: MapTileManager,
    private val regionRepository: RegionRepository
) : ViewModel() {

    /**
     * Every change goes through update with copy, so concurrent writers each replace the whole
     * state atomically rather than mutating fields.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /** Regions from the repository — used to show names instead of codes. */
    private var regions: List<RegionDto> = emptyList()

    /**
     * Holds the pending debounced backend push, so a newer edit can cancel it before it fires.
     */
    private var prefsSyncJob: Job? = null

    /**
     * Preferences load first, so the language and manualRegions that namesOf reads are already in
     * state when the first region list arrives.
     */
    init {
        loadFromPreferences()
        refreshMapCacheSize()
        viewModelScope.launch {
            // This collection lives as long as viewModelScope, and each emission replaces the
            // cached list and recomputes names for the current codes.
            regionRepository.getRegions().collect { dtos ->
                regions = dtos
                _uiState.update { it.copy(regionNames = namesOf(it.manualRegions, it.language)) }
            }
        }
    }

    private fun loadFromPreferences() {
        // A null stored language falls back to "ar". Stored intervals outside their WatchSettings
        // ranges are pulled to the nearest bound.
        _uiState.update {
            it.copy(
                language = prefs.language ?: "ar",
                severityFilter = prefs.severityFilter,
                categories = prefs.categories,
                quietHoursEnabled = prefs.quietHoursEnabled,
                quietHoursStart = prefs.quietHoursStart,
                quietHoursEnd = prefs.quietHoursEnd,
                autoDetectRegion = prefs.autoDetectRegion,
                manualRegions = prefs.manualRegions,
                lastSyncTimestamp = prefs.lastSyncTimestamp,
                themeMode = prefs.themeMode,
                overlayBubbleEnabled = prefs.overlayBubbleEnabled,
                followedRegionsAlways = prefs.followedRegionsAlways,
                elsewhereWarnings = prefs.elsewhereWarnings,
                watchEnabled = prefs.alertWatchEnabled,
                // Clamp stored intervals into the allowed ranges.
                foregroundSyncSeconds = prefs.foregroundSyncSeconds.coerceIn(WatchSettings.FOREGROUND_SECONDS),
                backgroundSyncMinutes = prefs.backgroundSyncMinutes.coerceIn(WatchSettings.BACKGROUND_MINUTES),
                applyIntervalEverywhere = prefs.applyIntervalEverywhere
            )
        }
    }

    fun setLanguage(code: String) {
        prefs.language = code
        // Names are rebuilt with the new code because namesOf picks each region's displayName by
        // language.
        _uiState.update { it.copy(language = code, regionNames = namesOf(it.manualRegions, code)) }
        debounceSyncPreferences()
    }

    fun setSeverityFilter(level: Int) {
        prefs.severityFilter = level
        _uiState.update { it.copy(severityFilter = level) }
        debounceSyncPreferences()
    }

    fun toggleCategory(code: String) {
        // The toggle works on a copy of the current set: toggling "a" in {"a"} gives an empty set,
        // and toggling "b" gives {"a","b"}.
        val current = _uiState.value.categories.toMutableSet()
        if (code in current) current.remove(code) else current.add(code)
        prefs.categories = current
        _uiState.update { it.copy(categories = current) }
        debounceSyncPreferences()
    }

    fun setQuietHoursEnabled(enabled: Boolean) {
        prefs.quietHoursEnabled = enabled
        _uiState.update { it.copy(quietHoursEnabled = enabled) }
        debounceSyncPreferences()
    }

    fun setQuietHoursStart(time: String) {
        prefs.quietHoursStart = time
        _uiState.update { it.copy(quietHoursStart = time) }
        debounceSyncPreferences()
    }

    fun setQuietHoursEnd(time: String) {
        prefs.quietHoursEnd = time
        _uiState.update { it.copy(quietHoursEnd = time) }
        debounceSyncPreferences()
    }

    fun setAutoDetectRegion(enabled: Boolean) {
        prefs.autoDetectRegion = enabled
        _uiState.update { it.copy(autoDetectRegion = enabled) }
        debounceSyncPreferences()
    }

    /** Reload the manual region set from prefs. */
    fun reloadRegions() {
        // Picks up region codes that something else wrote to prefs. Nothing is pushed to the
        // backend here.
        val codes = prefs.manualRegions
        _uiState.update { it.copy(manualRegions = codes, regionNames = namesOf(codes, it.language)) }
    }

    /** Map region codes to the localized display name from the fetched list, falling back to the code. */
    private fun namesOf(codes: Set<String>, language: String): List<String> =
        codes
            .map { code -> regions.firstOrNull { it.code == code }?.let { it.displayName(language) } ?: code }
            .sorted()

    fun setThemeMode(mode: String) {
        prefs.themeMode = mode
        _uiState.update { it.copy(themeMode = mode) }
        // Any mode other than the light and dark constants follows the system setting.
        val nightMode = when (mode) {
            DevicePreferences.THEME_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            DevicePreferences.THEME_DARK -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        // This applies app-wide right away. The theme is stored locally and is never included in
        // the backend push.
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }

    fun setFollowedRegionsAlways(enabled: Boolean) {
        prefs.followedRegionsAlways = enabled
        _uiState.update { it.copy(followedRegionsAlways = enabled) }
        // The feed is synced again so the changed filter applies at once rather than on the next
        // scheduled sync.
        readTheFeedAgain()
        debounceSyncPreferences()
    }

    fun setElsewhereWarnings(choice: String) {
        prefs.elsewhereWarnings = choice
        // State takes the value read back from prefs instead of choice, so the screen shows
        // exactly what prefs returns.
        _uiState.update { it.copy(elsewhereWarnings = prefs.elsewhereWarnings) }
        readTheFeedAgain()
        debounceSyncPreferences()
    }

    /** Re-sync the live alert feed so a changed setting applies at once. */
    private fun readTheFeedAgain() {
        viewModelScope.launch {
            try {
                // The entry point is resolved from the application's singleton component on each
                // call. Cancellation is rethrown so that clearing the ViewModel still stops the
                // coroutine.
                EntryPointAccessors.fromApplication(application, FeedAccess::class.java)
                    .liveAlertFeed().sync()
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                // Best effort; failures are ignored.
            }
        }
    }

    fun setOverlayBubbleEnabled(enabled: Boolean) {
        prefs.overlayBubbleEnabled = enabled
        _uiState.update { it.copy(overlayBubbleEnabled = enabled) }
        // Bring the bubble service in line with the choice — restart it when switched on, stop when off.
        if (enabled) AlertBubbleService.restart(application) else AlertBubbleService.stop(application)
    }

    /** Turn the alert watch service on or off. */
    fun setWatchEnabled(enabled: Boolean) {
        prefs.alertWatchEnabled = enabled
        _uiState.update { it.copy(watchEnabled = enabled) }
        // The service is started or stopped right after the flag is saved, so prefs and the
        // running service agree.
        if (enabled) AlertWatchService.start(application, true)
        else AlertWatchService.stop(application)
    }

    fun setForegroundSyncSeconds(seconds: Int) {
        // The value is clamped into WatchSettings.FOREGROUND_SECONDS before it is stored. Interval
        // changes are local and never reach the debounced push.
        val clamped = seconds.coerceIn(WatchSettings.FOREGROUND_SECONDS)
        prefs.foregroundSyncSeconds = clamped
        _uiState.update { it.copy(foregroundSyncSeconds = clamped) }
    }

    fun setBackgroundSyncMinutes(minutes: Int) {
        val clamped = minutes.coerceIn(WatchSettings.BACKGROUND_MINUTES)
        prefs.backgroundSyncMinutes = clamped
        _uiState.update { it.copy(backgroundSyncMinutes = clamped) }
    }

    fun setApplyIntervalEverywhere(everywhere: Boolean) {
        // Stored and shown only, with no backend push and no service restart here.
        prefs.applyIntervalEverywhere = everywhere
        _uiState.update { it.copy(applyIntervalEverywhere = everywhere) }
    }

    /** Re-read whether the app is exempt from battery optimization. */
    fun refreshBatteryExemption() {
        // This is queried fresh on each call and is not run at init, so batteryExempt keeps its
        // default until someone calls it.
        _uiState.update { it.copy(batteryExempt = BatteryExemption.isExempt(application)) }
    }

    /** Dismiss the last sync error. */
    fun clearSyncError() = _uiState.update { it.copy(syncError = null) }

    /** Trigger a sync now instead of waiting for the schedule. */
    fun syncNow() {
        // The timestamp is read right after scheduling, so it shows whatever prefs holds at that
        // moment.
        SyncScheduler.syncNow(application)
        // Show the last recorded sync timestamp.
        _uiState.update { it.copy(lastSyncTimestamp = prefs.lastSyncTimestamp) }
    }

    /** Empty the map's tile cache, then read what is left of it. */
    fun clearMapCache() {
        mapTileManager.clearCache()
        // The size is read again right after clearing, so the screen shows what the cache still
        // holds.
        refreshMapCacheSize()
    }

    private fun refreshMapCacheSize() {
        _uiState.update { it.copy(mapTileCacheSize = mapTileManager.getCacheSizeMb()) }
    }

    /** Debounce preference changes so rapid edits produce a single backend update. */
    private fun debounceSyncPreferences() {
        // For edits 100 ms apart, each cancels the previous job. Only the last survives and calls
        // syncPreferences once, 300 ms after the final edit.
        prefsSyncJob?.cancel()
        prefsSyncJob = viewModelScope.launch {
            delay(DEBOUNCE_MS)
            syncPreferences()
        }
    }

    private suspend fun syncPreferences() {
        // The snapshot is taken when the delay ends, so it carries every edit made up to then.
        val state = _uiState.value
        // An earlier error and offline flag are cleared before each attempt.
        _uiState.update { it.copy(isSyncing = true, syncError = null, isOffline = false) }
        try {
            // Quiet-hours times are sent as null while quiet hours are disabled. The stored times
            // stay in state and prefs.
            repository.updatePreferences(
                language = state.language,
                severityFilter = state.severityFilter,
                categories = state.categories.toList(),
                quietHoursEnabled = state.quietHoursEnabled,
                quietHoursStart = if (state.quietHoursEnabled) state.quietHoursStart else null,
                quietHoursEnd = if (state.quietHoursEnabled) state.quietHoursEnd else null,
                autoDetectRegion = state.autoDetectRegion
            )
            _uiState.update { it.copy(isSyncing = false, isOffline = false) }
        } catch (e: UnknownHostException) {
            // Unknown host and refused connection both count as offline, not as an error message.
            _uiState.update { it.copy(isSyncing = false, isOffline = true) }
        } catch (e: ConnectException) {
            _uiState.update { it.copy(isSyncing = false, isOffline = true) }
        } catch (e: CancellationException) {
            // A push cancelled by a newer edit leaves isSyncing unchanged, and the replacing job
            // resets it when it finishes.
            throw e
        } catch (e: Exception) {
            // Any other failure shows its message, which may be null.
            _uiState.update { it.copy(isSyncing = false, syncError = e.message) }
        }
    }

    /** Hilt entry point for reaching the live alert feed. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface FeedAccess {
        /**
         * Lets the ViewModel reach LiveAlertFeed through Hilt without adding it to the
         * constructor.
         */
        fun liveAlertFeed(): LiveAlertFeed
    }

    companion object {
        /**
         * Quiet window that preference edits must leave before one backend push is sent.
         */
        private const val DEBOUNCE_MS = 300L
    }
}
