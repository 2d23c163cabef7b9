package ma.inar.app.auth

import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Minimal JWT claim reader.
 *
 * Decodes the `sub` and `exp` claims from the token payload
 * WITHOUT verifying the signature.
 */
data class JwtClaims(
    val subject: String?,
    val expiresAt: Long?, // epoch seconds, if present
) {
    /** True when there is no expiry or it falls within [marginSeconds] of [nowSeconds]. */
    fun expiresWithin(marginSeconds: Long, nowSeconds: Long = System.currentTimeMillis() / 1000): Boolean =
        expiresAt?.let { it - nowSeconds <= marginSeconds } ?: true

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun parse(token: String?): JwtClaims? {
            if (token.isNullOrBlank()) return null
            // The payload is the second dot-separated segment; a missing or empty segment yields
            // null.
            val payload = token.split(".").getOrNull(1).takeIf { !it.isNullOrEmpty() } ?: return null
            return try {
                // The URL decoder does not require "=" padding, which JWT segments omit.
                val decoded = String(Base64.getUrlDecoder().decode(payload), Charsets.UTF_8)
                val obj = json.parseToJsonElement(decoded).jsonObject
                // A blank sub or a non-numeric exp becomes null rather than failing the whole
                // parse.
                JwtClaims(
                    subject = obj["sub"]?.jsonPrimitive?.content?.takeIf { it.isNotBlank() },
                    expiresAt = obj["exp"]?.jsonPrimitive?.longOrNull,
                )
            } catch (_: Exception) {
                // Any bad Base64, invalid UTF-8 JSON or non-object payload returns null.
                null
            }
        }
    }
}
