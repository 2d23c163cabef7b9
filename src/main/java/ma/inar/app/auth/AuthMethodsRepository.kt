package ma.inar.app.auth

import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import ma.inar.app.data.remote.api.CitizenAuthApi

/**
 * Single source of truth for the citizen login method list and the password-length floor.
 *
 * The method list is cached in memory for [CACHE_MS]; on any failure or timeout ([TIMEOUT_MS])
 * it falls back to every app-supported method. [methods] returns a non-empty list, so the
 * login buttons are always present.
 */
@Singleton
class AuthMethodsRepository @Inject constructor(
    private val api: CitizenAuthApi
) {
    private val _passwordMinLength = MutableStateFlow(DEFAULT_PASSWORD_MIN_LENGTH)

    /** The current password-length floor; never below [DEFAULT_PASSWORD_MIN_LENGTH]. */
    val passwordMinLength: StateFlow<Int> = _passwordMinLength.asStateFlow()

    @Volatile private var cached: List<String>? = null
    @Volatile private var cachedAtMs: Long = 0L

    /** Cached method list within the TTL, else null — no network. */
    fun cachedOrNull(nowMs: Long = System.currentTimeMillis()): List<String>? {
        val c = cached ?: return null
        // Strict less-than: a list stored at 1_000 and read at 301_000 is exactly CACHE_MS old and
        // counts as expired.
        return if (nowMs - cachedAtMs < CACHE_MS) c else null
    }

    /** Update the floor from a server-reported value. Ignores anything under the default floor. */
    fun notePasswordMinLength(length: Int?) {
        // Any value of 8 or more replaces the current one, so a later report of 8 lowers a floor
        // of 12; null or 7 is dropped.
        if (length != null && length >= DEFAULT_PASSWORD_MIN_LENGTH) _passwordMinLength.value = length
    }

    /** Clear the cached method list. */
    fun invalidate() {
        cached = null
        cachedAtMs = 0L
    }

    /** Login methods, filtered to those known to this app. Cached; fallback = all app
     *  methods; never empty. Cancellation other than the timeout is rethrown. */
    suspend fun methods(nowMs: Long = System.currentTimeMillis()): List<String> {
        cachedOrNull(nowMs)?.let { return it }
        val fetched = try {
            withTimeout(TIMEOUT_MS) {
                val resp = api.getAuthMethods()
                // The floor is recorded even when the methods field is null.
                resp.data?.also { notePasswordMinLength(it.passwordMinLength) }?.methods
            }
        } catch (e: TimeoutCancellationException) {
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        val methods = fetched
            ?.filter { it in ALL_METHODS }
            .orEmpty()
        // The fallback is not cached, so the next call tries the network again. Unknown names are
        // dropped, and a list of only unknown names also falls back.
        if (methods.isEmpty()) return ALL_METHODS // fallback: every known method
        cached = methods
        cachedAtMs = nowMs
        return methods
    }

    companion object {
        const val EMAIL_PASSWORD = "email_password"
        const val PHONE_OTP = "phone_otp"
        const val GOOGLE = "google"
        const val FACEBOOK = "facebook"
        const val X = "x"
        const val APPLE = "apple"

        /** Every method this app knows how to offer. */
        val ALL_METHODS = listOf(EMAIL_PASSWORD, PHONE_OTP, GOOGLE, FACEBOOK, X, APPLE)

        /** The social sign-in providers. */
        val SOCIAL_METHODS = listOf(GOOGLE, FACEBOOK, X, APPLE)

        /** The password-length floor used until a larger or equal server value is reported. */
        const val DEFAULT_PASSWORD_MIN_LENGTH = 8

        /** Cache lifetime of the method list. */
        const val CACHE_MS = 300_000L

        /** Per-call timeout. */
        const val TIMEOUT_MS = 5_000L
    }
}
