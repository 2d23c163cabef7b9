package ma.inar.app.service

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ActivityScenario
import java.time.Duration
import kotlinx.coroutines.runBlocking
import ma.inar.app.stubs.ShadowLocationServices
import ma.inar.app.stubs.obj
import ma.inar.app.ui.AppUnderTest
import ma.inar.app.ui.MainActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Job 27: the alert bubble over other apps, as the alert feed of the real application starts it,
 * against the stand-in service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class])
class BubbleJobTest {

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
    private val app get() = run.app
    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
    private val published = mutableListOf<String>()
    private val starts = mutableListOf<Intent>()
    private val bubbles = mutableListOf<ServiceController<AlertBubbleService>>()

    @Before
    fun setUp() {
        AppUnderTest.toBackground()
        ShadowSettings.setCanDrawOverlays(true)
    }

    @After
    fun tearDown() {
        published.forEach { AppUnderTest.service.endAlert(it) }
        // A service left running would still follow ProcessLifecycleOwner in the next test.
        bubbles.filter { it.get().lifecycle.currentState != Lifecycle.State.DESTROYED }.forEach { it.destroy() }
        AppUnderTest.finish(app)
    }

    private fun alert(title: String, grade: Int) = AppUnderTest.service.publishAlert(
        obj("severity" to grade, "citizen_severity" to grade, "category" to "fire", "agency_name" to "DGPC",
            "title" to obj("fr" to title), "instructions" to obj("fr" to "Éloignez-vous"), "description" to obj("fr" to title)),
    ).also { published += it }

    /** The overlay windows now on screen. */
    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    private fun bubble() = windows().filterIsInstance<AlertBubbleView>().singleOrNull()

    /** A tap on the bubble, or a long press when [hold]; a gesture the system cancels when [end] is ACTION_CANCEL. */
    private fun touch(hold: Boolean = false, end: Int = MotionEvent.ACTION_UP) {
        val view = bubble()!!
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), end, 20f, 20f, 0))
        compose.waitForIdle()
    }

    /** The starts of the bubble service asked of the system so far. */
    private fun bubbleStarts(): List<Intent> = starts.also {
        generateSequence { shadowOf(app).nextStartedService }.filterTo(it) { i -> i.component?.className == AlertBubbleService::class.java.name }
    }

    /** The bubble service, run by the system on [start]. */
    private fun runBubble(start: Intent) =
        Robolectric.buildService(AlertBubbleService::class.java, start).create().startCommand(0, 1).also { bubbles += it }

    /** The app, after onboarding, shown until [done]; then the user leaves it. */
    private fun showApp(what: String, done: () -> Boolean) {
        runBlocking { app.deviceRepository.register("android", "en") }
        app.devicePrefs.onboardingCompleted = true
        ActivityScenario.launch(MainActivity::class.java).use { run.waitUntil(what, done) }
    }

    @Test
    fun job27_bubble() {
        alert("Vent fort à Tanger", 2)
        val fire = alert("Feu de forêt à Ifrane", 4)
        showApp("bubble started with 2 alerts") { bubbleStarts().lastOrNull()?.getIntExtra(AlertBubbleService.EXTRA_ALERT_COUNT, 0) == 2 }
        // The system runs the service the feed started.
        val started = starts.last()
        assertEquals(4, started.getIntExtra(AlertBubbleService.EXTRA_MAX_SEVERITY, 0))
        val bubble = runBubble(started)
        assertEquals(1, windows().size)

        // A tap opens the panel with the alerts, the worst first; Minimize folds it back.
        touch()
        run.waitFor("Active alerts")
        val shown = run.screenText()
        assertTrue(shown.toString(), shown.indexOf("Feu de forêt à Ifrane") in 0 until shown.indexOf("Vent fort à Tanger"))
        run.click("Minimize")
        assertEquals(listOf(bubble()), windows())

        // Choosing an alert opens the app at it, and the bubble comes back.
        touch()
        shadowOf(app).clearNextStartedActivities()
        run.click("Feu de forêt à Ifrane")
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertEquals(fire, opened.getStringExtra("alert_id"))
        assertEquals(listOf(bubble()), windows())
        // A gesture the system cancels before the long-press timeout opens no menu.
        touch(end = MotionEvent.ACTION_CANCEL)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(bubble()), windows())

        // The long-press menu: Hide takes the bubble away until the next start.
        touch(hold = true)
        run.click("Hide")
        assertEquals(emptyList<View>(), windows())
        bubble.withIntent(started).startCommand(0, 2)
        assertEquals(1, windows().size)
        // Close, until the app is opened again.
        touch(hold = true)
        run.click("Close")
        bubble.withIntent(started).startCommand(0, 3)
        assertEquals(emptyList<View>(), windows())
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertEquals(1, windows().size)
    }

    @Test
    fun bubbleStopsWithoutAlertsOrPermissionOrOnItsStopAndWaitsWhileTheAppIsInFront() {
        // With no active alert the feed stops the bubble and starts none.
        showApp("bubble stopped") { shadowOf(app).nextStoppedService?.component?.className == AlertBubbleService::class.java.name }
        assertEquals(emptyList<Intent>(), bubbleStarts())
        // Without the overlay permission nothing is started.
        val alerts = listOf(BubbleAlertSummary("a-1", "Crue", 3, "5m", "DGM"))
        ShadowSettings.setCanDrawOverlays(false)
        AlertBubbleService.start(app, 1, 3, alerts)
        assertEquals(emptyList<Intent>(), bubbleStarts())

        // Started while the app is in front, the bubble waits until the user leaves it.
        ShadowSettings.setCanDrawOverlays(true)
        AlertBubbleService.start(app, 1, 3, alerts)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        val bubble = runBubble(bubbleStarts().single())
        assertEquals(emptyList<View>(), windows())
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertEquals(listOf(bubble()), windows())

        // The Stop of its notification ends the service, and its windows go.
        val stop = shadowOf(bubble.get()).lastForegroundNotification.actions.single().actionIntent
        bubble.withIntent(shadowOf(stop).savedIntent).startCommand(0, 2)
        assertTrue(shadowOf(bubble.get()).isStoppedBySelf)
        bubble.destroy()
        assertEquals(emptyList<View>(), windows())
    }
}
