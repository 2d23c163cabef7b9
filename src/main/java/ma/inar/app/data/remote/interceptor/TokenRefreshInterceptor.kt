package ma.inar.app.data.remote.interceptor

import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import ma.inar.app.auth.AuthSession
import ma.inar.app.auth.JwtClaims
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.data.remote.ApiFailure
import ma.inar.app.data.remote.dto.ApiResponse
import ma.inar.app.data.remote.dto.AuthTokens
import ma.inar.app.data.remote.dto.RefreshRequest
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Keeps the citizen Bearer session alive.
 *
 * Two triggers, both serialized through [refresh]:
 *  - **Proactive** — an access token that expires within [PROACTIVE_MARGIN_SECONDS]
 *    is refreshed before the request goes out.
 *  - **Reactive** — a 401 on a Bearer path: `SESSION_REVOKED` ends the session on the
 *    spot; otherwise, when the token sent had expired or the code is `UNAUTHORIZED`,
 *    one refresh and one replay follow.
 *
 * A refresh that cannot reach the backend is [Outcome.UNAVAILABLE], not a session
 * death; a refresh rejected with 401/403 signals [AuthSession.sessionExpired].
 * The refresh call travels on its own `refresh_client`.
 */
@Singleton
class TokenRefreshInterceptor @Inject constructor(
    private val connectivity: ConnectivityChecker,
    private val authPrefs: CitizenAuthPreferences,
    private val session: AuthSession,
    @Named("api_base_url") private val baseUrl: String,
    @Named("refresh_client") private val refreshClient: OkHttpClient,
) : Interceptor {

    private enum class Outcome { REFRESHED, SESSION_OVER, UNAVAILABLE }

    private val lock = Any()
    /**
     * Counts completed refreshes, so a caller that waited on the lock can tell a refresh finished
     * meanwhile.
     */
    private val generation = AtomicLong(0L)
    @Volatile private var lastOutcome = Outcome.UNAVAILABLE
    private val json = Json { ignoreUnknownKeys = true }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!CitizenBearerPaths.requiresBearer(request.url.encodedPath)) return chain.proceed(request)

        authPrefs.getAccessToken()?.let { token ->
            if (JwtClaims.parse(token)?.expiresWithin(PROACTIVE_MARGIN_SECONDS) == true) {
                // The outcome is ignored; the request goes out whatever happened.
                refresh(token)
            }
        }

        // Read after the proactive step, so it reflects any token that refresh just stored.
        val tokenSent = authPrefs.getAccessToken()
        var response = chain.proceed(request)
        // Without a token there is nothing to refresh, so the 401 is returned as is.
        if (response.code != 401 || tokenSent == null) return response

        // peekBody, capped at PEEK_BYTES, leaves the body readable for the caller.
        val code = errorCodeOf(response)
        if (code == CODE_SESSION_REVOKED) {
            session.sessionExpired()
            return response
        }
        // An unparseable token counts as not expired.
        val tokenExpired = JwtClaims.parse(tokenSent)?.expiresWithin(0L) ?: false
        if (!tokenExpired && code != CODE_UNAUTHORIZED) return response

        // At most one replay. A second 401 is returned without another refresh.
        when (refresh(tokenSent)) {
            Outcome.REFRESHED -> {
                // The first response is closed before replaying so its connection is released.
                response.close()
                response = chain.proceed(request)
            }
            Outcome.SESSION_OVER, Outcome.UNAVAILABLE -> Unit
        }
        return response
    }

    /** [staleToken] is what the caller already knows failed. A caller that lost the race
     *  adopts the winner's token, or shares its outcome, instead of refreshing again. */
    private fun refresh(staleToken: String): Outcome {
        // Sampled before waiting on the lock so a refresh that completes meanwhile is detected.
        val generationSeen = generation.get()
        return synchronized(lock) {
            val current = authPrefs.getAccessToken()
            // The stored token has already moved past the stale one, so it is reused with no
            // network call. A null token falls through to a real refresh.
            if (current != null && current != staleToken) return@synchronized Outcome.REFRESHED
            if (generation.get() != generationSeen) return@synchronized lastOutcome
            doRefresh().also {
                lastOutcome = it
                generation.incrementAndGet()
            }
        }
    }

    private fun doRefresh(): Outcome {
        // No refresh token ends the session without calling sessionExpired; only a 401/403 from
        // the backend does that.
        val refreshToken = authPrefs.getRefreshToken() ?: return Outcome.SESSION_OVER
        if (!connectivity.isOnline()) return Outcome.UNAVAILABLE
        return try {
            val body = json.encodeToString(RefreshRequest.serializer(), RefreshRequest(refreshToken))
                .toRequestBody(JSON_MEDIA_TYPE)
            // baseUrl must end with "/"; "auth/refresh" is appended without a separator.
            val request = Request.Builder()
                .url("${baseUrl}auth/refresh")
                .post(body)
                .build()
            refreshClient.newCall(request).execute().use { response ->
                when {
                    response.isSuccessful -> {
                        // A success with an unreadable body or a blank token leaves the stored
                        // tokens untouched.
                        val tokens = response.body?.string()
                            ?.let(::decodeTokens)
                            ?: return Outcome.UNAVAILABLE
                        authPrefs.storeTokens(tokens.accessToken, tokens.refreshToken)
                        Outcome.REFRESHED
                    }
                    response.code == 401 || response.code == 403 -> {
                        session.sessionExpired()
                        Outcome.SESSION_OVER
                    }
                    else -> Outcome.UNAVAILABLE
                }
            }
        } catch (e: Exception) {
            // Any exception, including timeouts, keeps the session and reports UNAVAILABLE.
            Outcome.UNAVAILABLE
        }
    }

    private fun decodeTokens(raw: String): AuthTokens? = runCatching {
        // Null when data is missing or either token is blank.
        json.decodeFromString(ApiResponse.serializer(AuthTokens.serializer()), raw).data
    }.getOrNull()?.takeIf { it.accessToken.isNotBlank() && it.refreshToken.isNotBlank() }

    /** The backend's machine code, empty when the body cannot be parsed. */
    private fun errorCodeOf(response: Response): String =
        runCatching { ApiFailure.parse(response.code, response.peekBody(PEEK_BYTES).string()).code }
            .getOrDefault("")

    private companion object {
        const val CODE_UNAUTHORIZED = "UNAUTHORIZED"
        const val CODE_SESSION_REVOKED = "SESSION_REVOKED"
        const val PROACTIVE_MARGIN_SECONDS = 60L
        const val PEEK_BYTES = 16 * 1024L
        val JSON_MEDIA_TYPE = "application/json".toMediaType()
    }
}
