package ma.inar.app

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.startup.InitializationProvider
import java.time.Duration
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.stubs.AlertService
import ma.inar.app.stubs.AndroidKeyStoreProvider
import ma.inar.app.ui.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 1: the real application and MainActivity, from the splash to onboarding or to the main screen. */
@RunWith(RobolectricTestRunner::class)
class ColdStartTest {

    companion object {
        private lateinit var service: AlertService

        @BeforeClass
        @JvmStatic
        fun startService() {
            AndroidKeyStoreProvider.install()
            service = AlertService().start()
            System.setProperty("inar.api.base_url", service.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopService() {
            service.close()
            System.clearProperty("inar.api.base_url")
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun startup() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "ma.inar.app.androidx-startup")
    }

    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Lets the splash's time go by on the device's clock. */
    private fun afterSplash() {
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
        }
        compose.waitForIdle()
    }

    @Test
    fun firstLaunchGoesFromSplashToLanguage() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.waitForIdle()
        assertTrue(shows("Public alerts for Morocco"))
        afterSplash()
        assertTrue(shows("Choose your language"))
    }

    @Test
    fun launchAfterOnboardingGoesToTheMainTabs() {
        DevicePreferences(RuntimeEnvironment.getApplication()).onboardingCompleted = true
        Robolectric.buildActivity(MainActivity::class.java).setup()
        afterSplash()
        listOf("Home", "Alerts", "Map", "My space").forEach { assertTrue(it, shows(it)) }
        assertTrue(!shows("Choose your language"))
    }
}
