/*
 * Boots the app process: it applies the stored theme and language, points the osmdroid tile cache
 * at the folder MapTileManager manages, creates notification channels, schedules sync and starts
 * the alert watcher. A process-lifecycle observer tells LiveAlertFeed whether the app is in the
 * foreground and restarts the watcher on each return. Two coroutines on an application-wide IO
 * scope fetch config and regions and sync the push token, so onCreate does not wait for them.
 * WorkManager gets the Hilt worker factory, so workers receive injected dependencies.
 */
package ma.inar.app

import androidx.appcompat.app.AppCompatDelegate
import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.domain.repository.AppConfigRepository
import ma.inar.app.domain.repository.DeviceRepository
import ma.inar.app.domain.repository.RegionRepository
import ma.inar.app.service.LiveAlertFeed
import ma.inar.app.service.MapTileManager
import ma.inar.app.service.NotificationChannels
import ma.inar.app.service.sync.SyncScheduler
import ma.inar.app.service.watch.AlertWatchService
import ma.inar.app.ui.util.applyAppLanguage

@HiltAndroidApp
class INARApplication : Hilt_INARApplication(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var appConfigRepository: AppConfigRepository
    @Inject lateinit var regionRepository: RegionRepository
    @Inject lateinit var deviceRepository: DeviceRepository
    @Inject lateinit var liveAlertFeed: LiveAlertFeed
    @Inject lateinit var devicePrefs: DevicePreferences

    /**
     * SupervisorJob stops a failure in one launched job from cancelling the other; the scope is
     * kept for the life of the process and is not cancelled here.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()

        // Apply saved theme at startup
        val mode = when (devicePrefs.themeMode) {
            // Only these two constants select a fixed mode; any other stored value falls through
            // to following the system setting.
            DevicePreferences.THEME_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            DevicePreferences.THEME_DARK  -> AppCompatDelegate.MODE_NIGHT_YES
            else    -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        AppCompatDelegate.setDefaultNightMode(mode)

        // Apply saved language override
        applyAppLanguage(devicePrefs.language)

        // osmdroid identifies itself with the package name as user agent
        org.osmdroid.config.Configuration.getInstance().userAgentValue = packageName
        // Tiles go where MapTileManager measures and clears them.
        org.osmdroid.config.Configuration.getInstance().osmdroidTileCache = File(filesDir, MapTileManager.FOLDER)

        NotificationChannels.create(this)
        SyncScheduler.scheduleAll(this)
        // Alert watcher + live push feed.
        AlertWatchService.start(this, enabled = devicePrefs.alertWatchEnabled)
        // onStart fires when the first activity becomes visible and onStop when the last one
        // stops, so the feed's flag follows the whole process, not single screens.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                liveAlertFeed.setForeground(true)
                // Returning to foreground: re-assert the background watcher.
                AlertWatchService.start(this@INARApplication, devicePrefs.alertWatchEnabled)
            }
            override fun onStop(owner: LifecycleOwner) =
                liveAlertFeed.setForeground(false)
        })
        // Cache app config + refresh regions on every cold start
        appScope.launch {
            // These run in order: regions refresh only after fetchAndCache returns, and an
            // exception from it skips refreshRegions.
            appConfigRepository.fetchAndCache()
            regionRepository.refreshRegions()
        }
        // Register/refresh the push token with the backend. Fire-and-forget;
        // never blocks startup.
        appScope.launch {
            // Any Exception is caught and dropped, so a failed token sync ends here and does not
            // reach the scope.
            try {
                deviceRepository.syncPushToken()
            } catch (e: Exception) {
            }
        }
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
}
