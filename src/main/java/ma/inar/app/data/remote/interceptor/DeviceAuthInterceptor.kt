package ma.inar.app.data.remote.interceptor

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import kotlin.text.Charsets
import ma.inar.app.data.local.DevicePreferences
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

/**
 * Interceptor that adds device authentication headers to outgoing requests.
 * 
 * Reads the device credentials from [DevicePreferences] and adds:
 * - X-Device-ID header with the device identifier
 * - X-Device-Signature header with HMAC-SHA256 of the request body
 * 
 * The signature is computed over the raw request body bytes using the device secret.
 */
class DeviceAuthInterceptor @Inject constructor(
    private val prefs: DevicePreferences,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        
        // Requests marked with the bypass header go out unsigned, without that header
        val bypassAuth = originalRequest.header("X-No-Auth") == "true"
        // Only the exact value "true" bypasses; any other value is signed and keeps the header.
        if (bypassAuth) {
            val requestWithoutBypassHeader = originalRequest.newBuilder()
                .removeHeader("X-No-Auth")
                .build()
            return chain.proceed(requestWithoutBypassHeader)
        }
        
        // Get device credentials from preferences
        val deviceId = prefs.deviceId
        val deviceSecret = prefs.deviceSecret
        
        // If no credentials, just proceed without adding headers
        if (deviceId == null || deviceSecret == null) {
            // With either credential missing, no device header is added at all, not just one of
            // them.
            return chain.proceed(originalRequest)
        }
        
        // Get request body (may be null for some GET requests)
        val requestBody = originalRequest.body
        // The whole body is buffered in memory. Without a body, the signature is the HMAC of zero
        // bytes.
        val bodyBytes = if (requestBody != null) {
            // Read the raw body bytes
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            buffer.readByteArray()
        } else {
            ByteArray(0)
        }
        
        // Compute HMAC-SHA256 signature
        val signature = computeHmacSha256(bodyBytes, deviceSecret)
        
        // Build new request with device auth headers
        // Create a new request body with the same bytes; content type defaults to JSON
        val contentType = originalRequest.body?.contentType() ?: "application/json".toMediaType()
        // The body is rebuilt from the buffered bytes because writeTo may have consumed a one-shot
        // body. The original content type is kept, and JSON applies only when it had none.
        val newRequestBody = if (originalRequest.body != null) {
            bodyBytes.toRequestBody(contentType)
        } else {
            null
        }
        
        // header() replaces any X-Device-ID or X-Device-Signature the caller already set.
        val newRequest = originalRequest.newBuilder()
            .header("X-Device-ID", deviceId)
            .header("X-Device-Signature", signature)
            .method(originalRequest.method, newRequestBody)
            .build()
        
        return chain.proceed(newRequest)
    }

    companion object {
        /**
         * Computes HMAC-SHA256 signature of the given bytes using the provided key.
         * 
         * @param data The bytes to sign
         * @param key The secret key for HMAC
         * @return Hex-encoded HMAC-SHA256 signature
         */
        fun computeHmacSha256(data: ByteArray, key: String): String {
            // A fresh Mac per call, since Mac instances are not safe to share across concurrent
            // requests.
            val mac = Mac.getInstance("HmacSHA256")
            // The key is the UTF-8 bytes of the secret string as stored, not a decoded form.
            val secretKey = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256")
            mac.init(secretKey)
            val signatureBytes = mac.doFinal(data)
            // Lowercase hex, two characters per byte, so the 32-byte digest gives 64 characters. A
            // byte of -1 gives "ff".
            return signatureBytes.joinToString("") { byte ->
                "%02x".format(byte)
            }
        }
    }
}
