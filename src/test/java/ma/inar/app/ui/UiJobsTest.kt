/*
 * Drives the real application's screens end to end under Robolectric, at a 360×780 dp screen. Each
 * test seeds device preferences and the shared service held by AppUnderTest, launches
 * MainActivity, then finds and taps Compose nodes by their text and checks both the screen and
 * what the service recorded. The service starts once per class, before any application component
 * reads its base URL, and stops after the last test. Every alert a test publishes goes into
 * published, and tearDown ends each one, hands the application to AppUnderTest.finish and clears
 * the shadow location, so no test sees another's state. Screens fill from background syncs, so
 * assertions wait through waitFor rather than checking at once.
 */
package ma.inar.app.ui

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import java.time.Duration
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import ma.inar.app.INARApplication
import ma.inar.app.data.local.entity.BookmarkEntity
import ma.inar.app.di.DatabaseModule
import ma.inar.app.stubs.ShadowLocationServices
import ma.inar.app.stubs.num
import ma.inar.app.stubs.obj
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon

/**
 * The screen jobs (cold start, onboarding, feed, home, detail, map, links) of the real application,
 * its component and MainActivity, against the stand-in alert service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class], qualifiers = "w360dp-h780dp")
class UiJobsTest {

    companion object {
        /** Before the application starts: its component reads the base URL once. */
        @BeforeClass
        @JvmStatic
        fun startService() = AppUnderTest.start()

        /**
         * Runs once, after every test in the class, so all tests share one service for their whole
         * run.
         */
        @AfterClass
        @JvmStatic
        fun stopService() = AppUnderTest.stop()
    }

    /**
     * The empty rule launches no activity itself: each test starts its own through
     * ActivityScenario or Robolectric.buildActivity, and the rule reaches whatever Compose content
     * that activity shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter rather than a stored value, so it is read afresh on each use and follows the
     * application Robolectric creates for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as INARApplication
    private val service get() = AppUnderTest.service
    /**
     * Ids returned by publishAlert, appended in alert() and ended one by one in tearDown.
     */
    private val published = mutableListOf<String>()

    @After
    fun tearDown() {
        // Ends this test's alerts on the service before the application is finished, so the next
        // test's feed starts without them.
        published.forEach { service.endAlert(it) }
        AppUnderTest.finish(app)
        // Undoes any ShadowLocationServices.place a test made, so a later test gets no position
        // unless it places one.
        ShadowLocationServices.location = null
    }

    /**
     * Polls the semantics tree for up to 20 seconds until at least one node shows the text, and
     * throws on timeout. With substring true, "Last checked" also matches a longer label that
     * starts with it.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(20_000) {
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }

    /**
     * Back goes through the activity's dispatcher on its own thread, so registered back callbacks
     * such as navigation handle it as a real press would.
     */
    private fun back(scenario: ActivityScenario<MainActivity>) =
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /**
     * The Role.Tab match keeps a label such as "Home" from also matching a heading or button with
     * the same text.
     */
    private fun tab(label: String) =
        compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    /**
     * A registered device that went through onboarding: at Rabat when [located], following the
     * Marrakech region, whose alerts it always gets.
     */
    private fun onboarded(located: Boolean = true) {
        // Registration comes first, so the service holds a device for the preferences below to
        // describe.
        runBlocking { app.deviceRepository.register("android", "fr") }
        app.devicePrefs.language = "fr"
        app.devicePrefs.onboardingCompleted = true
        app.devicePrefs.manualRegions = setOf("MA-07")
        app.devicePrefs.followedRegionsAlways = true
        // When located is false no position is stored, and only the followed region applies.
        if (located) app.devicePrefs.setLocation(34.02, -6.84)
    }

    /**
     * Builds a one-zone alert: a 6000 m circle around (lat, lon), with the GeoJSON point written
     * longitude first as GeoJSON requires, French texts only, and the zone's impact equal to the
     * severity. A null region gives a zone with no region code. The id is returned and also
     * recorded for tearDown.
     */
    private fun alert(title: String, grade: Int, category: String, region: String?, lat: Double, lon: Double): String =
        service.publishAlert(
            obj(
                "severity" to grade, "category" to category, "agency_name" to "DGSN",
                "title" to obj("fr" to title), "instructions" to obj("fr" to "Consignes : $title"),
                "description" to obj("fr" to "Description : $title"),
                "zones" to listOf(
                    obj(
                        "zone_type" to "circle", "geojson" to """{"type":"Point","coordinates":[$lon,$lat]}""",
                        "radius_meters" to 6000, "region_code" to region, "impact" to grade,
                    ),
                ),
            ),
        ).also { published += it }

    /** A flood near Rabat (an alert), wind at Marrakech (an advisory), a local water cut at Rabat. */
    private fun threeAlerts() = listOf(
        alert("Crue du Bouregreg", 3, "hydrological", "MA-04", 34.03, -6.83),
        alert("Vent fort à Marrakech", 2, "meteorological", "MA-07", 31.63, -8.0),
        alert("Coupure d'eau", 1, "infrastructure", null, 34.0, -6.85),
    )

    /**
     * The first launch happens before onboarded(), so the preferences are still empty and the app
     * shows its splash and then the language step.
     */
    @Test
    fun coldStartShowsTheSplashThenTheLanguageStepAndAfterOnboardingTheTabs() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Checked at once, without waiting, because the splash is only on screen before the
            // first route is chosen.
            compose.onNodeWithText("INAR").assertExists()
            waitFor("Choisissez votre langue")
        }
        // Written between the two launches, so the second launch reads an onboarded device and
        // goes straight to the tabs.
        onboarded()
        ActivityScenario.launch(MainActivity::class.java).use {
            for (label in listOf("Home", "Alerts", "Map", "My space")) tab(label).assertExists()
        }
    }

    @Test
    fun job2_onboarding() {
        // A new device (Android 15): the app may not post notifications until it is allowed to.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // Every step below goes through the screens in order: language, regions, notifications,
        // overlay, then the main screen.
        AppUnderTest(compose).launch().use { run ->
            run.click("Continue in English")
            // On a device the new app language recreates the activity; the step stays.
            run.activity.recreate()
            run.click("Choose regions manually")
            // The regions come from the service.
            run.click("Casablanca-Settat")
            // Confirmable once the service's list has loaded.
            run.click(hasText("Confirm") and isEnabled())
            run.click("Allow notifications")
            // Grants the permissions the activity requested, before "Allow" is tapped on the next
            // step.
            AppUnderTest.allowPermissions(run.activity.get())
            run.click("Allow")
            // The system's overlay settings page, which reports no result.
            shadowOf(run.activity.get()).run {
                // Takes the intent the app launched for a result; the assertion shows the overlay
                // step opens the system's overlay settings.
                val page = nextStartedActivityForResult
                assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, page.intent.action)
                // Returns RESULT_CANCELED with no data, and the flow must still reach the main
                // screen.
                receiveResult(page.intent, Activity.RESULT_CANCELED, null)
            }
            run.waitFor("Home")
            for (label in listOf("Home", "Alerts", "Map", "My space")) tab(label).assertExists()
            // getValue throws if the service has no device under the stored id, which makes the
            // test fail.
            val device = service.devices.getValue(app.devicePrefs.deviceId!!)
            assertEquals("en", device.language)
            assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
            // Tapping Casablanca-Settat saves MA-06, both on the service and in the local
            // preferences.
            assertEquals(listOf("MA-06"), device.regions)
            assertEquals(setOf("MA-06"), app.devicePrefs.manualRegions)
            // Back from the main screen leaves the app, not back into onboarding.
            run.back()
            // Back pressed on the main screen finishes the activity instead of returning to an
            // onboarding step.
            assertTrue(run.activity.get().isFinishing)
        }
        // A second launch goes straight to the main screen.
        ActivityScenario.launch(MainActivity::class.java).use {
            // Only idling is awaited here: a completed onboarding must show the tabs without
            // passing through any step.
            compose.waitForIdle()
            tab("Home").assertExists()
        }
    }

    @Test
    fun onboardingWithLocationAllowedSendsThePositionAndSkipsTheRegionsAndNotificationsAlreadyOn() {
        // Gives the app a position in Casablanca, which onboarding sends to the service instead of
        // asking for regions.
        ShadowLocationServices.place(33.58, -7.60)
        AppUnderTest(compose).launch().use { run ->
            run.click("Continue in English")
            run.click("Allow location")
            AppUnderTest.allowPermissions(run.activity.get())
            // Notifications are on already: straight to the overlay step.
            run.waitFor("Show alerts over other apps")
            run.click("Not now")
            run.waitFor("Home")
            val device = service.devices.getValue(app.devicePrefs.deviceId!!)
            // The position reaches the service asynchronously after onboarding, so it is polled
            // rather than asserted at once.
            run.waitUntil("the position on the service") { device.position != null }
            assertEquals(33.58, device.position!!.num("latitude"), 1e-9)
            // The region step was skipped, so the device follows no manual regions.
            assertEquals(emptyList<String>(), device.regions)
        }
    }

    @Test
    fun feedSplitsNearYouAndFiltersByKindAndRegion() {
        onboarded()
        threeAlerts()
        ActivityScenario.launch(MainActivity::class.java).use {
            tab("Alerts").performClick()
            waitFor("Crue du Bouregreg")
            // The flood lies a few hundred metres from the device at Rabat, so it falls under the
            // near-you heading.
            waitFor("NEAR YOU")
            // The Marrakech wind is grade 2, and the opening filter leaves it out.
            compose.onNodeWithText("Vent fort à Marrakech").assertDoesNotExist()

            compose.onNodeWithText("Advisories").performClick()
            waitFor("Vent fort à Marrakech")
            compose.onNodeWithText("Crue du Bouregreg").assertDoesNotExist()
            // The region chips: choosing Rabat's region leaves the Marrakech advisory out.
            compose.onNodeWithText("Rabat-Salé-Kénitra").performClick()
            // The chip's filter applies asynchronously, so the test waits for the row to disappear
            // instead of asserting at once.
            compose.waitUntil(10_000) {
                compose.onAllNodesWithText("Vent fort à Marrakech").fetchSemanticsNodes().isEmpty()
            }
            compose.onNodeWithText("All regions").performClick()
            waitFor("Vent fort à Marrakech")

            // A new advisory reaches the feed when it is pulled down.
            alert("Brouillard à Kénitra", 2, "meteorological", "MA-04", 34.26, -6.58)
            // The node with a scroll-to-index action is the feed list, and swiping down on it
            // triggers a pull-to-refresh that fetches the new advisory.
            compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
            waitFor("Brouillard à Kénitra")
        }
    }

    @Test
    fun feedStartedOfflineSaysSoAndCatchesUpWhenTheNetworkReturns() {
        onboarded()
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val network = manager.activeNetwork!!
        // Every callback registered with the shadow connectivity manager is told the network is
        // lost before launch, so the feed starts offline.
        shadowOf(manager).networkCallbacks.forEach { it.onLost(network) }
        ActivityScenario.launch(MainActivity::class.java).use {
            tab("Alerts").performClick()
            waitFor("You are offline. Showing the last saved alerts.")
            // Published while offline (after the first sync, which the stand-in answers anyway), then back online.
            waitFor("Last checked", substring = true)
            alert("Crue du Bouregreg", 3, "hydrological", "MA-04", 34.03, -6.83)
            // Restoring the network to the same callbacks triggers the catch-up sync that brings
            // the flood in.
            shadowOf(manager).networkCallbacks.forEach { it.onAvailable(network) }
            waitFor("Crue du Bouregreg")
        }
    }

    @Test
    fun homeShowsTheLevelTheNearestAlertsAndLeadsToServicesAndSettings() {
        onboarded()
        threeAlerts()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Crue du Bouregreg")
            compose.onNodeWithText("Your position").assertExists()
            // The worst grade around is a warning (3).
            compose.onNodeWithText("Follow the instructions of the authorities.").assertExists()
            // performScrollTo is needed because on a 780 dp screen the entry may lie below the
            // visible part of the home list.
            compose.onNodeWithText("Nearby").performScrollTo().performClick()
            waitFor("Nearby reports")
            // After each back, waiting for "Your position" confirms the home screen is showing
            // again before the next tap.
            back(it)
            waitFor("Your position")
            compose.onNodeWithText("Your position").performScrollTo().performClick()
            waitFor("Choose your regions")
            back(it)
            waitFor("Your position")
            compose.onNodeWithContentDescription("Settings").performScrollTo().performClick()
            waitFor("Minimum severity")
        }
    }

    /** A citizen account registered and verified on the stand-in: its access and refresh tokens. */
    private fun citizenTokens(email: String): Pair<String, String> {
        // The account is created by direct HTTP calls to the service, without the app, so the test
        // can hand its tokens to the app's session.
        val http = OkHttpClient()
        fun post(path: String, body: JsonObject): JsonObject {
            val request = Request.Builder().url(service.baseUrl + path)
                .post(body.toString().toRequestBody("application/json".toMediaType())).build()
            // use closes the response, and body!! fails the test if the response has no body.
            return http.newCall(request).execute().use {
                Json.parseToJsonElement(it.body!!.string()).jsonObject
            }
        }
        post("auth/register", obj("email" to email, "password" to "Sahara-2026!"))
        // The service's last verify_email code for this address verifies the account; the reply's
        // data object carries the two tokens.
        val data = post("auth/verify-email", obj("token" to service.citizens.lastCode(email, "verify_email")))
            .getValue("data").jsonObject
        return data.getValue("access_token").jsonPrimitive.content to data.getValue("refresh_token").jsonPrimitive.content
    }

    @Test
    fun detailShowsTheAlertItsZoneAndAcknowledgesAndMarksSafeOnTheService() {
        onboarded()
        // Destructuring takes only the first id, the flood's.
        val (flood) = threeAlerts()
        val (access, refresh) = citizenTokens("amina@example.org")
        ActivityScenario.launch(MainActivity::class.java).use {
            // Starts the session on the activity's thread, so acknowledging and marking safe are
            // sent on behalf of this citizen.
            it.onActivity { activity -> activity.authSession.startSession(access, refresh) }
            waitFor("Crue du Bouregreg")
            compose.onNodeWithText("Crue du Bouregreg", substring = true).performScrollTo().performClick()
            waitFor("WHAT TO DO")
            compose.onNodeWithText("Consignes : Crue du Bouregreg").assertExists()
            compose.onNodeWithText("Description : Crue du Bouregreg").performScrollTo()
            compose.onNodeWithContentDescription("Affected area").performScrollTo().assertExists()

            compose.onNodeWithText("Acknowledge").performScrollTo().performClick()
            waitFor("Acknowledged")
            // Refused by the service (the alert is gone there), the mark is not shown as made.
            val kept = service.alerts.remove(flood)!!
            compose.onNodeWithText("Mark as safe").performClick()
            // Waits for either label, then asserts that the unmarked one is still shown, so a
            // refused request must not leave the screen saying Safe.
            compose.waitUntil(20_000) { listOf("Mark as safe", "Safe").any { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
            compose.onNodeWithText("Mark as safe").assertExists()
            // With the alert back, the same tap succeeds, and the service records the flood among
            // the user's safe alerts.
            service.alerts[flood] = kept
            compose.onNodeWithText("Mark as safe").performClick()
            waitFor("Safe")
            val user = service.citizens.users.values.single { it.email == "amina@example.org" }
            assertTrue(flood in user.safe)
        }
    }

    /** The map view in the activity's window. */
    private fun mapOf(activity: MainActivity): MapView {
        // Depth-first search of the view tree; each group returns its first child subtree that
        // contains a MapView.
        fun find(view: View): MapView? = when (view) {
            is MapView -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // The !! fails the test when the window holds no MapView.
        return find(activity.window.decorView)!!
    }

    @Test
    fun mapDrawsZonesLocalPinsAndBookmarksAndItsPreviewOpensTheDetail() {
        onboarded()
        threeAlerts()
        // Inserts the bookmark straight into the database before launch, then closes this separate
        // instance so only the app's own stays open.
        DatabaseModule.provideDatabase(app).apply {
            runBlocking { bookmarkDao().insert(BookmarkEntity("b1", "Maison", "Agdal", 34.0, -6.85, "", "")) }
            close()
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Crue du Bouregreg")
            tab("Map").performClick()
            // Three alerts with zones, one of them local.
            waitFor("3 alert zones on the map")
            compose.onNodeWithText("1 local alert").assertExists()
            lateinit var pin: Marker
            it.onActivity { activity ->
                val overlays = mapOf(activity).overlays
                // One polygon per alert zone.
                assertEquals(3, overlays.filterIsInstance<Polygon>().size)
                assertTrue(overlays.filterIsInstance<Marker>().any { m -> m.title == "Maison" && m.snippet == "Agdal" })
                // The local alert's pin is the only marker without a title; single fails if there
                // are none or several.
                pin = overlays.filterIsInstance<Marker>().single { m -> m.title == null }
            }
            // A tap on the local pin opens the preview sheet, and the sheet opens the detail.
            it.onActivity { activity ->
                val map = mapOf(activity)
                // Robolectric renders nothing: the map is drawn once, so its overlays know where they are.
                map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
                // Projection converts the pin's position to screen pixels, which only works after
                // the draw above.
                val at = map.projection.toPixels(pin.position, null)
                val time = SystemClock.uptimeMillis()
                // DOWN then UP at the same pixel forms a tap, both events built with the same down
                // and event times.
                for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                    map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, action, at.x.toFloat(), at.y.toFloat(), 0))
                }
            }
            // Advances the main looper's clock by a second so that tap handling posted with a
            // delay runs before the preview is awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            waitFor("Tap for details")
            compose.onNodeWithText("Coupure d'eau", substring = true).performClick()
            waitFor("WHAT TO DO")
        }
    }

    @Test
    fun linksAndPushTapsOpenTheirScreensColdAndWhileRunning() {
        onboarded()
        val (flood) = threeAlerts()
        // Builds an explicit ACTION_VIEW intent that sends the link to MainActivity, as the system
        // would after a link tap.
        val view = { link: String -> Intent(Intent.ACTION_VIEW, Uri.parse(link), app, MainActivity::class.java) }
        // A cold start from a password-reset link opens the new-password screen.
        ActivityScenario.launch<MainActivity>(view("https://app.example/auth/password-reset?token=t1")).use {
            waitFor("Choose a new password")
        }
        // The push came with the alert, which the app fetched.
        runBlocking { app.liveAlertFeed.sync() }
        // setup() runs create, start, resume and draws the views, the state a running activity is
        // in when a push is tapped.
        val running = Robolectric.buildActivity(
            MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("alert_id", flood),
        ).setup()
        waitFor("WHAT TO DO")
        compose.onNodeWithText("Crue du Bouregreg").assertExists()
        // Handled, the push's alert does not open again when the activity is recreated (a rotation).
        running.get().onBackPressedDispatcher.onBackPressed()
        // After back leaves the detail, the activity is recreated with the same intent, and the
        // detail must not open again.
        running.recreate()
        compose.waitForIdle()
        compose.onNodeWithText("WHAT TO DO").assertDoesNotExist()
        // A family invitation delivered to the running activity through onNewIntent opens its own
        // screen.
        running.newIntent(view("inar://family/accept/invite-token-0001"))
        waitFor("Family invitation")
        // Robolectric.buildActivity does not finish the activity, so its lifecycle is ended here
        // by hand.
        running.pause().stop().destroy()
    }
}
