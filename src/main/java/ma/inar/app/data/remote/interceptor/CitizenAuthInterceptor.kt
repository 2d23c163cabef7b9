package ma.inar.app.data.remote.interceptor

import javax.inject.Inject
import ma.inar.app.data.local.CitizenAuthPreferences
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the citizen Bearer token to the requests that need it —
 * [CitizenBearerPaths] decides which. Requests that already carry an Authorization
 * header are left untouched. Without a stored access token the request goes out bare.
 */
class CitizenAuthInterceptor @Inject constructor(
    private val authPrefs: CitizenAuthPreferences,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only Bearer paths are touched, and an Authorization header the caller set is never
        // overwritten.
        if (!CitizenBearerPaths.requiresBearer(request.url.encodedPath) ||
            request.header(AUTHORIZATION) != null
        ) {
            return chain.proceed(request)
        }
        // A missing token is not an error here; the request goes out unauthenticated and the
        // server decides the answer.
        val token = authPrefs.getAccessToken() ?: return chain.proceed(request)
        return chain.proceed(request.newBuilder().header(AUTHORIZATION, "Bearer $token").build())
    }

    private companion object {
        const val AUTHORIZATION = "Authorization"
    }
}
