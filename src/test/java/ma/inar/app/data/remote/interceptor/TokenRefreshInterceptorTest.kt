package ma.inar.app.data.remote.interceptor

import kotlinx.coroutines.runBlocking
import ma.inar.app.StandInBackend
import ma.inar.app.data.remote.ApiFailure
import ma.inar.app.data.remote.dto.RegisterRequest
import ma.inar.app.data.remote.dto.VerifyEmailRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The citizen session kept alive (or ended) by TokenRefreshInterceptor, against the stand-in service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TokenRefreshInterceptorTest {

    private lateinit var backend: StandInBackend

    @Before
    fun setUp() {
        backend = StandInBackend(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = backend.close()

    /** Registers [email], opens the emailed link and starts the session it answers with. */
    private suspend fun signIn(email: String) {
        backend.citizenAuthApi.register(RegisterRequest(email, "s3cret-passw0rd"))
        val link = backend.service.citizens.lastCode(email, "verify_email")!!
        val answer = backend.citizenAuthApi.verifyEmail(VerifyEmailRequest(link)).data!!
        backend.session.startSession(answer.token!!, answer.refreshToken!!)
    }

    /** Moves the service's clock on, past the life of the access tokens it has issued. */
    private fun serviceClockAhead(minutes: Long) {
        val start = backend.service.now()
        backend.service.now = { start + minutes * 60_000 }
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndTheCallReplayed() = runBlocking {
        signIn("amina@example.ma")
        val access = backend.authPrefs.accessToken
        val refresh = backend.authPrefs.refreshToken

        // To the service the token has expired (401 UNAUTHORIZED); to the app it is still fresh.
        serviceClockAhead(20)
        val profile = backend.citizenApi.getUserProfile().data!!

        assertEquals("amina@example.ma", profile.email)
        assertNotEquals(access, backend.authPrefs.accessToken)
        assertNotEquals(refresh, backend.authPrefs.refreshToken)
        assertTrue(backend.session.isSignedIn())
    }

    @Test
    fun sessionEndsWhenRevokedOrWhenTheRefreshIsRefused() = runBlocking {
        // Revoked on the service (another device signed it out): no refresh, the session ends.
        signIn("omar@example.ma")
        backend.service.citizens.sessions.clear()
        val revoked = ApiFailure.from(runCatching { backend.citizenApi.getUserProfile() }.exceptionOrNull()!!)
        assertEquals("SESSION_REVOKED", revoked.codeOrEmpty)
        assertFalse(backend.session.isSignedIn())
        assertNull(backend.authPrefs.accessToken)

        // An expired token whose refresh token the service no longer knows: refused, session ended.
        signIn("omar.2@example.ma")
        backend.service.citizens.sessions.values.forEach { it.refresh = "forgotten" }
        serviceClockAhead(20)
        val refused = ApiFailure.from(runCatching { backend.citizenApi.getUserProfile() }.exceptionOrNull()!!)
        assertEquals(401, refused.httpStatus)
        assertFalse(backend.session.isSignedIn())
        assertNull(backend.authPrefs.refreshToken)
    }
}
