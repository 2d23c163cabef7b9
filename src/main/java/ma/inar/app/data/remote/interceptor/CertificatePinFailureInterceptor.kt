package ma.inar.app.data.remote.interceptor

import android.util.Log
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Interceptor that detects and logs certificate pinning failures.
 * 
 * This interceptor catches SSLPeerUnverifiedException which is thrown when
 * certificate pinning fails. It logs the failure with the request URL and the
 * exception message, and answers with a synthetic response instead of throwing.
 */
class CertificatePinFailureInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            chain.proceed(chain.request())
        } catch (e: SSLPeerUnverifiedException) {
            // Callers get a response with code 0 and an empty body instead of an exception, so
            // isSuccessful is false and the failure reason travels only in the status message.
            val request = chain.request()
            Log.e(
                TAG,
                "Certificate pin verification failed for ${request.url}: ${e.message}"
            )
            // Synthetic response carrying the failure reason
            Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(0)
                .message("Certificate pinning failure: ${e.message}")
                .body("".toResponseBody(null))
                .build()
        }
    }

    companion object {
        private const val TAG = "CertPinFailure"
    }
}
