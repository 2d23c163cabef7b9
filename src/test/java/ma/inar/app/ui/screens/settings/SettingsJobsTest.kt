package ma.inar.app.ui.screens.settings

import android.app.TimePickerDialog
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.content.DialogInterface
import android.os.PowerManager
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.work.WorkManager
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import ma.inar.app.service.MapTileManager
import ma.inar.app.service.sync.AlertRefreshWorker
import ma.inar.app.service.watch.AlertWatchService
import ma.inar.app.stubs.ShadowLocationServices
import ma.inar.app.stubs.str
import ma.inar.app.ui.AppUnderTest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Job 22 as a user runs it from the home screen: MainActivity of the real application, against the
 * stand-in service; then the rules of the settings it rests on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class], qualifiers = "w360dp-h780dp")
class SettingsJobsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startService() = AppUnderTest.start()

        @AfterClass
        @JvmStatic
        fun stopService() = AppUnderTest.stop()
    }

    @get:Rule
    val compose = createEmptyComposeRule()
    private val run = AppUnderTest(compose)

    @After
    fun close() = run.close()

    /** Picks [time] ("HH:mm") in the clock the quiet-hours button [button] opens. */
    private fun pickTime(button: String, time: String) {
        run.click(button)
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(time.substringBefore(':').toInt(), time.substringAfter(':').toInt())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
    }

    @Test
    fun job22_settings() {
        val app = run.app
        // Some map tiles on disk where the map keeps them, and no battery exemption yet.
        val tiles = org.osmdroid.config.Configuration.getInstance().osmdroidTileCache
        File(tiles, "12/2047/1400.png").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3 * 1024)) }
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, false)
        run.open()
        val prefs = app.devicePrefs
        val device = AppUnderTest.service.devices.getValue(prefs.deviceId!!)
        run.clickDescribed("Settings")
        run.waitFor("Minimum severity")

        // What reaches the user: severity, a category, quiet hours, regions beyond one's own.
        run.click("Warning and above")
        run.click("Fire")
        run.click("Quiet hours")
        pickTime("Start  22:00", "23:30")
        pickTime("End  07:00", "06:15")
        run.click("Always notify for followed regions")
        run.click("Notify me")
        // A region followed by hand, saved through the region selection.
        run.click("Detect my region automatically")
        run.click("Regions of interest")
        run.replaceText("Search regions", "Marra")
        run.click("Marrakesh-Safi")
        run.click("Confirm")
        run.waitGone("Choose your regions")
        run.waitFor("Marrakesh-Safi")
        // Display, then the watch.
        run.click("Dark")
        run.click("Français")
        run.click("Watch for alerts in the background")

        // Kept on the device, and applied...
        assertEquals(3, prefs.severityFilter)
        assertFalse("fire" in prefs.categories)
        assertEquals("23:30" to "06:15", prefs.quietHoursStart to prefs.quietHoursEnd)
        assertEquals(setOf("MA-07"), prefs.manualRegions)
        assertEquals("dark" to UI_MODE_NIGHT_YES, prefs.themeMode to (run.activity.get().resources.configuration.uiMode and UI_MODE_NIGHT_MASK))
        assertEquals("fr" to "fr", prefs.language to AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertFalse(prefs.watchSettings.value.enabled)
        assertTrue(generateSequence { shadowOf(app).nextStoppedService }.any { it.component?.className == AlertWatchService::class.java.name })
        // ...and sent to the service.
        assertEquals(listOf("MA-07"), device.regions)
        run.waitUntil("the preferences uploaded") { device.prefs["language"]?.jsonPrimitive?.content == "fr" }
        val sent = device.prefs
        assertEquals("3", sent["severity_filter"]!!.jsonPrimitive.content)
        assertFalse("fire" in sent["categories"]!!.jsonArray.map { it.jsonPrimitive.content })
        assertEquals("23:30" to "06:15", sent["quiet_hours"]!!.jsonObject.let { it.str("start") to it.str("end") })
        assertEquals(listOf("false", "true", "notify"),
            listOf("auto_detect_region", "followed_regions_always", "elsewhere_warnings").map { sent[it]!!.jsonPrimitive.content })

        // Sync now: a refresh asked for (run once online: job 26), and the last sync's time shown.
        run.click("Sync now")
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(AlertRefreshWorker::class.java.name).get().any { it.periodicityInfo == null })
        run.waitFor("Last sync: ", substring = true)
        // The map cache: its size, then emptied.
        run.waitFor("Map cache: 3 KB")
        run.click("Clear map cache")
        run.waitFor("Map cache: 0 KB")
        assertEquals(0, tiles.walkTopDown().count { it.isFile })
        // The battery exemption asked of the system.
        run.click("Battery optimisation")
        val asked = shadowOf(run.activity.get()).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS to "package:${app.packageName}", asked.action to asked.dataString)
        // About, with the installed version.
        run.click("About INAR")
        run.waitFor("Version 0.1.0")
        // Back in the settings, the followed region is named in the language chosen.
        run.back()
        run.waitFor("Marrakech-Safi")
    }

    /** The settings of [run]'s application, as the settings screen has them. */
    private fun settings(): SettingsViewModel {
        val app = run.app
        runBlocking { app.deviceRepository.register("android", "en") }
        return SettingsViewModel(app, app.devicePrefs, app.deviceRepository, MapTileManager(app), app.regionRepository)
    }

    @Test
    fun watchIntervalsStayWithinTheirRanges() {
        val prefs = run.app.devicePrefs
        // Stored out of range (by an older version): shown clamped.
        prefs.foregroundSyncSeconds = 5
        prefs.backgroundSyncMinutes = 30
        val settings = settings()
        assertEquals(10 to 10, settings.uiState.value.let { it.foregroundSyncSeconds to it.backgroundSyncMinutes })
        // Chosen out of range: stored clamped, and the watch follows.
        settings.setForegroundSyncSeconds(90)
        settings.setBackgroundSyncMinutes(0)
        assertEquals(60 to 1, prefs.watchSettings.value.let { it.foregroundSeconds to it.backgroundMinutes })
    }

    @Test
    fun anUploadTheServiceRefusesIsReportedUntilDismissedAndTheChoiceKept() {
        val settings = settings()
        val prefs = run.app.devicePrefs
        prefs.storeCredentials(prefs.deviceId!!, "not-the-secret")
        settings.setSeverityFilter(4)
        run.waitUntil("the upload refused") { settings.uiState.value.syncError != null }
        assertEquals(false to 4, settings.uiState.value.isOffline to prefs.severityFilter)
        settings.clearSyncError()
        assertEquals(null, settings.uiState.value.syncError)
    }
}
