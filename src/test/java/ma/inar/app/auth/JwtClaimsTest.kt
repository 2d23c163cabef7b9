/*
 * Checks JwtClaims.parse against tokens built by token(), in which only the payload's sub and exp
 * claims vary. One test reads the claims and probes expiresWithin around the refresh margin. The
 * other passes null, text without three parts, an undecodable payload, a non-object payload and
 * claims of the wrong type.
 */
package ma.inar.app.auth

import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JwtClaimsTest {

    /**
     * Joins a base64url header and payload, without padding, to a fixed "sig" segment; parse
     * accepts that segment, so only the payload changes between cases.
     */
    private fun token(payload: String): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        return enc.encodeToString("""{"alg":"HS256"}""".toByteArray()) + "." +
            enc.encodeToString(payload.toByteArray()) + ".sig"
    }

    @Test
    fun readsSubjectAndExpiryAndTellsWhenToRefresh() {
        val claims = JwtClaims.parse(token("""{"sub":"u-42","exp":1000}"""))!!
        assertEquals("u-42", claims.subject)
        assertEquals(1000L, claims.expiresAt)
        // The app refreshes 60 s before exp.
        assertFalse(claims.expiresWithin(60, nowSeconds = 939))
        // At 940 exactly 60 s are left (1000 - 940), and that counts as within the window, so the
        // bound is inclusive; at 939, 61 s are left.
        assertTrue(claims.expiresWithin(60, nowSeconds = 940))
        // A margin of 0 still reports a token whose exp is already past.
        assertTrue(claims.expiresWithin(0, nowSeconds = 1001))
    }

    @Test
    fun unreadableTokensAndClaimsGiveNothing() {
        assertNull(JwtClaims.parse(null))
        assertNull(JwtClaims.parse("opaque"))
        assertNull(JwtClaims.parse("a.!!!.c"))
        assertNull(JwtClaims.parse(token("[1]")))
        // A blank sub and a string exp each read as null instead of failing the whole parse.
        val odd = JwtClaims.parse(token("""{"sub":" ","exp":"soon"}"""))!!
        assertNull(odd.subject)
        assertNull(odd.expiresAt)
        // Without an expiry the token is always due for a refresh.
        assertTrue(odd.expiresWithin(60))
    }
}
