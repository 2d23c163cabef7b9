/*
 * Walks one session through a restart, an expiry and a sign-out, rebuilding AuthSession and
 * CitizenAuthPreferences from the application context before each check so every assertion goes
 * through newly built objects. The keystore stub is installed before each test.
 */
package ma.inar.app.auth

import java.util.Base64
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.stubs.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The session kept in CitizenAuthPreferences, across a process restart. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthSessionTest {

    @Before
    fun installKeystore() = AndroidKeyStoreProvider.install()

    /** A new AuthSession on new preferences, as after a process restart. */
    private fun restarted() = AuthSession(CitizenAuthPreferences(RuntimeEnvironment.getApplication()))

    /**
     * Builds a token of three dot-separated parts whose middle part is unpadded URL-safe Base64 of
     * a JSON payload with the given sub and a fixed exp; the outer parts are fixed short strings.
     */
    private fun jwt(sub: String) = "h." + Base64.getUrlEncoder().withoutPadding()
        .encodeToString("""{"sub":"$sub","exp":4102444800}""".toByteArray()) + ".s"

    @Test
    fun sessionSurvivesRestartUntilSignOutOrExpiry() {
        restarted().startSession(jwt("u-1"), "r-1", knownPhone = "+212600000000")
        // A token refresh stores the new pair only; the identity stays.
        CitizenAuthPreferences(RuntimeEnvironment.getApplication()).storeTokens(jwt("u-1"), "r-2")

        // The identity comes back after the restart: id u-1 matching the token's sub, the phone
        // from knownPhone, and refresh token r-2 from the later storeTokens call.
        val session = restarted()
        assertTrue(session.isSignedIn())
        assertEquals("u-1", session.currentUser?.id)
        assertEquals("+212600000000", session.currentUser?.phone)
        assertEquals("r-2", CitizenAuthPreferences(RuntimeEnvironment.getApplication()).refreshToken)

        // Expiry leaves a notice flag that a restarted session still reports, while an explicit
        // sign-out afterwards clears both that flag and the stored refresh token.
        session.sessionExpired()
        val afterExpiry = restarted()
        assertFalse(afterExpiry.isSignedIn())
        assertTrue(afterExpiry.signedOutNotice.value)

        afterExpiry.startSession(jwt("u-2"), "r-3")
        afterExpiry.signOut()
        val afterSignOut = restarted()
        assertFalse(afterSignOut.isSignedIn())
        assertFalse(afterSignOut.signedOutNotice.value)
        assertNull(CitizenAuthPreferences(RuntimeEnvironment.getApplication()).getRefreshToken())
    }
}
