package ma.inar.app.auth

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

/**
 * PKCE (RFC 7636) helper using the `S256` method.
 */
object Pkce {
    const val METHOD = "S256"

    /**
     * 32 bytes encode to 43 unpadded chars, the RFC minimum length.
     */
    private const val VERIFIER_BYTES = 32
    private val random = SecureRandom()
    private val encoder: Base64.Encoder = Base64.getUrlEncoder().withoutPadding()

    /** A fresh high-entropy, URL-safe verifier (43 chars for 32 random bytes). */
    fun newVerifier(): String {
        val bytes = ByteArray(VERIFIER_BYTES)
        random.nextBytes(bytes)
        return encoder.encodeToString(bytes)
    }

    /** Derives the base64url (unpadded) SHA-256 challenge for [verifier]. */
    fun challengeFor(verifier: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(verifier.toByteArray(Charsets.US_ASCII))
        return encoder.encodeToString(digest)
    }

    /** RFC 7636 §4.1 shape check: 43–128 chars of `[A-Za-z0-9-._~]`. */
    fun isValidVerifier(verifier: String): Boolean {
        if (verifier.length !in 43..128) return false
        // && binds tighter than ||; the code check is needed because isLetterOrDigit accepts
        // non-ASCII letters.
        return verifier.all { it.isLetterOrDigit() && it.code < 128 || it in "-._~" }
    }
}
