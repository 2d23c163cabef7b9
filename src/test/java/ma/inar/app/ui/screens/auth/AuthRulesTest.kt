package ma.inar.app.ui.screens.auth

import ma.inar.app.auth.AuthError
import ma.inar.app.data.remote.ApiFailure
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

/** The rules the sign-in screens rest on: phone numbers, error mapping and the identity proof. */
class AuthRulesTest {

    private fun refusal(status: Int, error: String): HttpException =
        HttpException(Response.error<Any>(status, """{"status":"error","error":$error}""".toResponseBody("application/json".toMediaType())))

    @Test
    fun moroccanPhoneNumbersAreNormalisedAndChecked() {
        // Local, spaced, 00-prefixed, bare national and international forms all meet at E.164.
        listOf("0612345678", "06 12-34-56-78", "00212612345678", "612345678", "+212612345678").forEach {
            assertEquals(it, "+212612345678", AuthViewModel.normalizePhone(it))
        }
        assertTrue(AuthViewModel.isValidMoroccanPhone("+212712345678"))
        // A foreign number passes through and is refused; so is a Moroccan one outside 5-7.
        assertEquals("+33612345678", AuthViewModel.normalizePhone("+33612345678"))
        assertFalse(AuthViewModel.isValidMoroccanPhone("+33612345678"))
        assertFalse(AuthViewModel.isValidMoroccanPhone(AuthViewModel.normalizePhone("0812345678")))
        assertFalse(AuthViewModel.isValidMoroccanPhone("+2126123456789"))

        // The masked field keeps the nine national digits whatever was typed or pasted.
        assertEquals("612345678", AuthViewModel.nationalPhoneDigits("+212 612 345 678"))
        assertEquals("612345678", AuthViewModel.nationalPhoneDigits("0612345678"))
        assertEquals("612345678", AuthViewModel.nationalPhoneDigits("٠٦١٢٣٤٥٦٧٨"))
        assertEquals("612345678", AuthViewModel.nationalPhoneDigits("6123456789"))
        // What the field keeps is what a sign-in request sends.
        assertEquals("+212612345678", AuthViewModel.normalizePhone(AuthViewModel.nationalPhoneDigits("06.12.34.56.78")))
    }

    @Test
    fun serviceRefusalsMapToTheirMessages() {
        val locked = ApiFailure.from(refusal(423, """{"code":"ACCOUNT_LOCKED","lockout_until":"2030-01-01T00:00:00Z"}"""))
        assertEquals(AuthError.ACCOUNT_LOCKED, AuthError.from(locked))
        assertEquals(1_893_456_000_000L, locked.lockedUntilMs(nowMs = 0))
        // Without a deadline the lockout lasts 15 minutes from now.
        val lockedNoDeadline = ApiFailure.from(refusal(423, """{"code":"ACCOUNT_LOCKED"}"""))
        assertEquals(1_000L + 15 * 60 * 1000L, lockedNoDeadline.lockedUntilMs(nowMs = 1_000L))

        assertEquals(AuthError.INVALID_CREDENTIALS, AuthError.from(ApiFailure.from(refusal(401, """{"code":"INVALID_CREDENTIALS"}"""))))
        assertEquals(AuthError.EMAIL_UNVERIFIED, AuthError.from(ApiFailure.from(refusal(403, """{"code":"EMAIL_UNVERIFIED"}"""))))
        // A known code wins over the status; an unknown one falls back on it.
        assertEquals(AuthError.SEND_LIMIT, AuthError.from(ApiFailure.from(refusal(429, """{"code":"OTP_RATE_LIMITED"}"""))))
        assertEquals(AuthError.RATE_LIMITED, AuthError.from(ApiFailure.from(refusal(429, """{"code":"SOMETHING_NEW"}"""))))
        assertEquals(AuthError.UNEXPECTED, AuthError.from(ApiFailure.from(refusal(500, "\"not an object\""))))
        assertEquals(AuthError.NETWORK, AuthError.from(ApiFailure.from(java.net.ConnectException("refused"))))
        // A caller's own codes come first: a refused OAuth exchange is not a wrong password.
        val unauthorized = ApiFailure.from(refusal(401, """{"code":"UNAUTHORIZED"}"""))
        assertEquals(AuthError.SESSION_ENDED, AuthError.from(unauthorized))
        assertEquals(AuthError.OAUTH_FAILED, AuthError.from(unauthorized, mapOf("UNAUTHORIZED" to AuthError.OAUTH_FAILED)))
        assertEquals(AuthError.OAUTH_CANCELLED, AuthError.fromOAuthErrorCode("ACCESS_DENIED"))
        assertEquals(AuthError.OAUTH_FAILED, AuthError.fromOAuthErrorCode(null))
    }

    @Test
    fun identityProofIsAskedForKeptOpenAndReleased() {
        // The service asks for proof: the form opens with the methods it names, without an error.
        val asked = ProofFlow.onFailure(refusal(403, """{"code":"PROOF_REQUIRED","methods":["code"]}"""), open = null)
        val form = (asked as ProofAttempt.Ask).form
        assertEquals(listOf(ProofMethod.CODE), form.methods)
        assertNull(form.error)
        assertTrue(form.acceptsOnlyCode)

        // Mid-prompt a wrong password keeps the form open, released, with the error on the field.
        val open = ProofFormState(methods = ProofMethod.entries, isSubmitting = true)
        val wrong = ProofFlow.onFailure(refusal(401, """{"code":"INVALID_PASSWORD"}"""), open, nowMs = 0) as ProofAttempt.Ask
        assertEquals(AuthError.PASSWORD_INCORRECT, wrong.form.error)
        assertFalse(wrong.form.isSubmitting)
        assertEquals(AuthError.PASSWORD_INCORRECT, ProofFlow.messages(wrong.form, ProofMethod.PASSWORD, edited = false, passwordLocked = false).field)
        assertNull(ProofFlow.messages(wrong.form, ProofMethod.CODE, edited = false, passwordLocked = false).field)
        assertNull(ProofFlow.messages(wrong.form, ProofMethod.PASSWORD, edited = true, passwordLocked = false).field)
        // A lockout keeps it open with the deadline, and refuses a password until then.
        val locked = ProofFlow.onFailure(refusal(423, """{"code":"ACCOUNT_LOCKED","lockout_until":"1970-01-01T00:01:40Z"}"""), open, nowMs = 0) as ProofAttempt.Ask
        assertEquals(100_000L, locked.form.lockedUntilMs)
        assertFalse(ProofFlow.maySubmit(locked.form, IdentityProof(password = "secret"), nowMs = 50_000L))
        assertTrue(ProofFlow.maySubmit(locked.form, IdentityProof(code = "123456"), nowMs = 50_000L))
        assertTrue(ProofFlow.maySubmit(locked.form, IdentityProof(password = "secret"), nowMs = 100_000L))
        // Without an open form the same refusal is a plain failure, and an unknown one closes the form.
        assertEquals(ProofAttempt.Failed(AuthError.PASSWORD_INCORRECT), ProofFlow.onFailure(refusal(401, """{"code":"INVALID_PASSWORD"}"""), null))
        assertEquals(ProofAttempt.Failed(AuthError.LAST_METHOD), ProofFlow.onFailure(refusal(409, """{"code":"LAST_AUTH_METHOD"}"""), open))

        // A code is sendable only complete: six digits or a twelve-character backup code.
        val ready = ProofFormState(methods = ProofMethod.entries)
        assertFalse(ProofFlow.maySubmit(ready, IdentityProof(code = "12345")))
        assertTrue(ProofFlow.maySubmit(ready, IdentityProof(code = "abcd efgh-ijkl")))
        assertFalse(ProofFlow.maySubmit(ready.copy(isSubmitting = true), IdentityProof(code = "123456")))
        assertEquals("ABCD-EFGH-IJKL", IdentityProof(code = "abcd efgh-ijkl").toRequest().code)
        assertEquals("123456", IdentityProof(code = "123 456").toRequest().code)
        // A typed password is what is sent, never both.
        val both = IdentityProof(password = "secret", code = "123456").toRequest()
        assertEquals("secret", both.currentPassword)
        assertNull(both.code)
    }
}
