/*
 * Checks under Robolectric, with a plain Application in place of the app's own, that strings read
 * through the R ids come back as the packaged English text with their arguments filled in.
 */
package ma.inar.app

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// The packaged resources, read by the committed R ids (res/values/public.xml pins them).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {

    @Test
    fun formatArgumentsAndPluralsResolveByCommittedIds() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("ma.inar.app", context.packageName)
        assertEquals("Resend code in 42 s", context.getString(R.string.auth_resend_in, 42))
        assertEquals("Within 3 km", context.getString(R.string.zone_radius, "3 km"))
        // Quantity 1 picks one form of map_zone_count and 4 the other; the trailing argument is
        // the number placed into the chosen text.
        assertEquals("1 alert zone on the map", context.resources.getQuantityString(R.plurals.map_zone_count, 1, 1))
        assertEquals("4 alert zones on the map", context.resources.getQuantityString(R.plurals.map_zone_count, 4, 4))
    }
}
