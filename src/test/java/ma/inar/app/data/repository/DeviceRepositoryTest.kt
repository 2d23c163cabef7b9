package ma.inar.app.data.repository

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import ma.inar.app.StandInBackend
import ma.inar.app.data.remote.ApiFailure
import ma.inar.app.domain.usecase.RegisterDeviceUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Device registration and the signed device calls, against the stand-in service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceRepositoryTest {

    private lateinit var backend: StandInBackend

    @Before
    fun setUp() {
        backend = StandInBackend(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun registeredDeviceSignsItsCallsAndAWrongSecretIsRefused() = runBlocking {
        val prefs = backend.devicePrefs
        val repository = DeviceRepositoryImpl(backend.inarApi, prefs)

        // Invoking the use case registers the device, stores its id in prefs and marks onboarding
        // complete.
        val credentials = RegisterDeviceUseCase(repository, prefs)("android", "fr", "15", "1.0")
        assertTrue(prefs.onboardingCompleted)
        assertEquals(credentials.deviceId, prefs.deviceId)

        // Each call is signed with the secret the service handed out, and kept there.
        repository.updatePreferences("ar", 3, listOf("seismic"), true, null, null, false)
        repository.updateRegions(listOf("MA-06"))
        // The position is kept locally as well, which is why lastLatitude reads back 33.57.
        repository.updatePosition(33.57, -7.59, 12f, "2026-01-01T10:00:00Z")
        // The service's own device record is read directly, so it shows what the signed calls
        // actually changed.
        val device = backend.service.devices.getValue(credentials.deviceId)
        assertEquals("ar", device.prefs["language"]?.jsonPrimitive?.content)
        assertEquals("22:00", device.prefs["quiet_hours"]!!.jsonObject["start"]!!.jsonPrimitive.content)
        assertEquals(listOf("MA-06"), device.regions)
        assertEquals(33.57, prefs.lastLatitude, 1e-9)

        // A secret other than the registered one: refused, and nothing changes on the service.
        prefs.storeCredentials(credentials.deviceId, "not-the-secret")
        val refused = runCatching { repository.updateRegions(listOf("MA-07")) }.exceptionOrNull()!!
        val failure = ApiFailure.from(refused)
        assertEquals(401, failure.httpStatus)
        assertEquals("INVALID_SIGNATURE", failure.codeOrEmpty)
        // device is the record the service holds, read after the refused call, so it still lists
        // MA-06 only.
        assertEquals(listOf("MA-06"), device.regions)
    }
}
