package ma.inar.app.data.remote.interceptor

/**
 * The citizen endpoints that travel with `Authorization: Bearer` — the `/users/me`
 * tree plus the self-service password/2FA/link/credentials/session routes.
 *
 * A prefix ending in `/` matches only its sub-routes; any other prefix matches itself
 * exactly or anything below it. Used by [CitizenAuthInterceptor] to attach the token
 * and by [TokenRefreshInterceptor] to decide which requests a session lapse can affect.
 */
object CitizenBearerPaths {

    private const val API_ROOT = "/api/v1"

    private val PREFIXES = listOf(
        "/users/me",
        "/auth/password/change",
        "/auth/2fa/totp/",
        "/auth/2fa/backup-codes/",
        "/auth/2fa/method",
        "/auth/link",
        "/auth/credentials/",
        "/auth/sessions/",
    )

    /** [encodedPath] is taken relative to [API_ROOT] when it contains it, so call sites
     *  can pass `url.encodedPath` verbatim; otherwise the whole path is matched. */
    fun requiresBearer(encodedPath: String): Boolean {
        // Strips everything up to the first "/api/v1". For example, "/api/v1/users/me/avatar"
        // becomes "/users/me/avatar", and a path without it is matched whole.
        val versioned = encodedPath.substringAfter(API_ROOT, encodedPath)
        // "/auth/link" matches "/auth/link" and "/auth/link/x" but not "/auth/linked".
        // "/auth/sessions/" matches "/auth/sessions/abc" but not "/auth/sessions".
        return PREFIXES.any { prefix ->
            if (prefix.endsWith("/")) versioned.startsWith(prefix)
            else versioned == prefix || versioned.startsWith("$prefix/")
        }
    }
}
