package ma.inar.app

import android.app.Activity
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.startup.InitializationProvider
import java.io.File
import java.time.Duration
import ma.inar.app.stubs.ShadowLocationServices
import ma.inar.app.stubs.obj
import ma.inar.app.ui.AppUnderTest
import ma.inar.app.ui.MainActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the stand-in alert service with two alerts on it, then the real
 * INARApplication and MainActivity under Robolectric, with the real Dagger component. Prints the
 * text on the screen as it changes; `-Dinar.start.clicks="A|B|…"` clicks the texts A, B, … in turn,
 * as a user would, printing the screen after each, and allows what a click asks of the system
 * (a permission prompt, a settings page). Saves target/start-N.png where Robolectric's
 * native graphics loads. Not part of `mvn test`: run it with `-Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    companion object {
        private val service get() = AppUnderTest.service

        @BeforeClass
        @JvmStatic
        fun startService() {
            AppUnderTest.start()
            service.publishAlert(alert("Crue de l'oued Bouskoura", 3, "MA-06", 33.57, -7.59))
            service.publishAlert(alert("Orages et grêle", 2, "MA-07", 31.63, -8.0))
            ShadowLocationServices.place(33.58, -7.60)
            println("Stand-in alert service: ${service.baseUrl}")
        }

        @AfterClass
        @JvmStatic
        fun stopService() = AppUnderTest.stop()

        private fun alert(title: String, grade: Int, region: String, lat: Double, lon: Double) = obj(
            "severity" to grade, "citizen_severity" to grade, "category" to "hydrological", "agency_name" to "DGM",
            "title" to obj("fr" to title, "en" to title), "instructions" to obj("fr" to "Éloignez-vous des oueds"),
            "description" to obj("fr" to "Pluies fortes attendues"),
            "zones" to listOf(obj("zone_type" to "circle", "geojson" to """{"type":"Point","coordinates":[$lon,$lat]}""",
                "radius_meters" to 8000, "region_code" to region, "impact" to grade)),
        )
    }

    private val compose = createAndroidComposeRule<MainActivity>()

    /** What the manifest's startup provider does on a device: ProcessLifecycleOwner follows the app. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "ma.inar.app.androidx-startup")
            // A new device (Android 15): the app may not post notifications until it is allowed to.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        }
    }).around(compose)

    private var shots = 0

    @Test
    fun start() {
        var shown = show("launch")
        // Lets the splash and the first screens go by, printing each new one.
        repeat(20) {
            settle(500)
            shown = show("after ${(it + 1) * 500} ms", unless = shown)
        }
        System.getProperty("inar.start.clicks").orEmpty().split('|').filter { it.isNotBlank() }.forEach { label ->
            // Scrolled into view first, as a user would: Robolectric's screen is small (320×470 dp)
            // and a click off it reaches nothing.
            AppUnderTest(compose).click(compose.onNode(hasText(label, substring = true) and hasClickAction()))
            settle(2_000)
            answerSystem()
            shown = show("after clicking \"$label\"")
        }
    }

    /**
     * What the click asked of the system, answered yes as the user would (Robolectric shows no
     * system screens): a permission prompt allowed, a settings page left.
     */
    private fun answerSystem() {
        val shadow = shadowOf(compose.activity)
        val page = shadow.peekNextStartedActivityForResult() ?: return
        if (page.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
            AppUnderTest.allowPermissions(compose.activity)
        } else {
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        }
        println("(system screen ${page.intent.action}: allowed)")
        settle(1_000)
    }

    /** Lets [ms] go by on the device's clock and on the wall clock (for the service's answers). */
    private fun settle(ms: Long) {
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
        compose.waitForIdle()
    }

    /** Prints the screen's text, unless it is [unless]; returns it. */
    private fun show(moment: String, unless: String? = null): String {
        val text = lines(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).joinToString("\n")
        if (text == unless) return text
        println("\n=== Screen, $moment ===\n$text")
        runCatching {
            val file = File("target/start-${++shots}.png")
            file.outputStream().use {
                compose.onRoot().captureToImage().asAndroidBitmap().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
            }
            println("(screenshot: $file)")
        }
        return text
    }

    private fun lines(node: SemanticsNode): List<String> {
        val own = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") }.orEmpty() +
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.map { "($it)" }.orEmpty()
        return own + node.children.flatMap { lines(it) }
    }
}
