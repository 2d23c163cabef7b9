// Stand-in for the alert service's sign-in side (CitizenAuthApi and the Bearer checks of every
// users/me route): accounts, passwords, email and phone codes, two-factor steps, OAuth, JWT access
// tokens (HS256, sub/sid/exp), refresh tokens and sessions. Nothing is really sent: every email,
// SMS and OTP lands in [Citizens.outbox], read back with the operator call [Citizens.lastCode];
// TOTP codes are checked against the enrolled secret (RFC 6238), whose otpauth URI the setup answer
// draws as a QR code (zxing); an OAuth provider is a redirect
// to inar://auth/callback with a code. The citizens' own data is in CitizenData.kt.
package ma.inar.app.stubs

import com.google.zxing.BarcodeFormat
import com.google.zxing.client.j2se.MatrixToImageWriter
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.mockwebserver.MockResponse

class Citizens(internal val s: AlertService) {
    class User(val id: String, val createdAt: String) {
        var email: String? = null
        var emailVerified = false
        var password: String? = null // SHA-256 hex
        var phone: String? = null // only ever a verified one
        var name: String? = null
        var language: String? = null
        var totpSecret: String? = null
        var pendingTotp: String? = null
        var pendingTotpUntil = 0L
        var pendingBackupCodes: List<String> = emptyList()
        var backupCodes: MutableSet<String> = mutableSetOf()
        /** "", "totp", "email" or "sms". */
        var twoFa = ""
        /** provider to (account email, linked at). */
        val oauth = LinkedHashMap<String, Pair<String, String>>()
        var failures = 0
        var lockedUntil = 0L
        /** Devices that made signed calls in this account. */
        val devices = LinkedHashSet<String>()
        var contacts: List<JsonObject> = emptyList()
        val safe = LinkedHashMap<String, JsonObject>()
        val bookmarks = LinkedHashMap<String, JsonObject>()
        var regions: List<String> = emptyList()
    }

    class Session(val id: String, val userId: String, var refresh: String, createdAt: String) {
        var lastUsed = createdAt
        /** The device of its signed calls. */
        var deviceName: String? = null
    }

    class Sent(val to: String, val kind: String, val value: String)

    internal class Ticket(val kind: String, val subject: String, val expiresAt: Long, val data: String = "") {
        var used = false
    }

    val users = LinkedHashMap<String, User>()
    val sessions = LinkedHashMap<String, Session>()
    /** Every report sent, oldest first; all are public (CitizenData.kt). */
    val reports = mutableListOf<Report>()
    val family = mutableListOf<FamilyLink>()
    /** Every email / SMS the service would have sent: kinds verify_email, reset_password, otp, attach, 2fa_email, 2fa_sms, recover_sms, family_invite. */
    val outbox = mutableListOf<Sent>()
    /** Sign-in methods on offer (auth/methods); the others are refused with AUTH_METHOD_DISABLED. */
    val methods = mutableListOf("email_password", "phone_otp", "google", "facebook", "x", "apple")
    /** The account each OAuth provider answers with; "<provider>.user@example.org" when unset. */
    val oauthAccounts = mutableMapOf<String, String>()
    var accessTtlSeconds = 900L
    var passwordMinLength = 8

    private val codes = HashMap<String, Ticket>() // "kind:to" to the 6-digit code
    internal val tickets = HashMap<String, Ticket>() // emailed / link tokens
    private val partials = HashMap<String, Ticket>() // 2FA partial tokens
    private val oauthCodes = HashMap<String, Pair<String, String>>() // code to (provider, challenge)
    private val secret = s.token(32).toByteArray()
    private val b64 = Base64.getUrlEncoder().withoutPadding()

    // ── operator calls ──

    /** The last code or token sent to [to] (an email or a phone), of [kind] when given. */
    fun lastCode(to: String, kind: String? = null): String? =
        synchronized(s) { outbox.lastOrNull { it.to == to && (kind == null || it.kind == kind) }?.value }

    /** What an authenticator app shows for [secret] (base32) at [atMs]: RFC 6238, SHA-1, 30 s, 6 digits. */
    fun totp(secret: String, atMs: Long = s.now()): String {
        val h = AlertService.hmac("HmacSHA1", base32Decode(secret), ByteBuffer.allocate(8).putLong(atMs / 30_000).array())
        val o = h.last().toInt() and 0xf
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return "%06d".format(bin % 1_000_000)
    }

    // ── routes ──

    internal fun route(c: Call): MockResponse? = authRoute(c) ?: dataRoute(c)

    private fun authRoute(c: Call): MockResponse? {
        val now = s.now()
        c.at("POST", "auth/register")?.let {
            offered("email_password")
            val email = c.need("email").lowercase()
            if (!EMAIL.matches(email)) throw Refused(400, "VALIDATION_ERROR", "Invalid email", "field" to "email")
            val password = c.need("password")
            checkPassword(password)
            if (users.values.any { it.email == email }) throw Refused(409, "EMAIL_ALREADY_REGISTERED", "Email taken")
            val u = newUser().apply { this.email = email; this.password = hash(password) }
            sendToken("verify_email", email, u.id, DAY_MS)
            return c.ok(obj("user_id" to u.id, "email" to email), status = 201)
        }
        c.at("POST", "auth/verify-email")?.let {
            val t = ticket("verify_email", c.need("token"), "VERIFICATION_EXPIRED", "VERIFICATION_USED")
            val u = users[t.subject] ?: throw Refused(400, "VERIFICATION_EXPIRED", "No such account")
            c.str("password")?.takeIf { it.isNotEmpty() }?.let {
                if (hash(it) != u.password) throw Refused(401, "INVALID_CREDENTIALS", "Wrong password")
            }
            t.used = true
            u.emailVerified = true
            return c.ok(signIn(u))
        }
        c.at("POST", "auth/resend-verification")?.let {
            val email = c.need("email").lowercase()
            users.values.firstOrNull { it.email == email && !it.emailVerified }?.let { sendToken("verify_email", email, it.id, DAY_MS) }
            return c.ok(null)
        }
        c.at("POST", "auth/login")?.let {
            offered("email_password")
            val email = c.need("email").lowercase()
            val u = users.values.firstOrNull { it.email == email && it.password != null }
                ?: throw Refused(401, "INVALID_CREDENTIALS", "Wrong email or password")
            if (u.lockedUntil > now) throw locked(u)
            if (hash(c.need("password")) != u.password) {
                if (++u.failures < MAX_FAILURES) throw Refused(401, "INVALID_CREDENTIALS", "Wrong email or password")
                u.failures = 0
                u.lockedUntil = now + LOCK_MS
                throw locked(u)
            }
            u.failures = 0
            if (!u.emailVerified) throw Refused(403, "EMAIL_UNVERIFIED", "Verify your email first")
            return c.ok(signIn(u))
        }
        c.at("POST", "auth/refresh")?.let {
            val refresh = c.need("refresh_token")
            val session = sessions.values.firstOrNull { it.refresh == refresh } ?: throw Refused(401, "UNAUTHORIZED", "Unknown refresh token")
            session.refresh = s.token(32)
            return c.ok(obj("access_token" to jwt(session), "refresh_token" to session.refresh))
        }
        c.at("POST", "auth/logout")?.let {
            sessions.values.removeIf { it.refresh == c.str("refresh_token") }
            return c.ok(null)
        }
        c.at("POST", "auth/password/forgot")?.let {
            val email = c.need("email").lowercase()
            users.values.firstOrNull { it.email == email }?.let { sendToken("reset_password", email, it.id, HOUR_MS) }
            return c.ok(null)
        }
        c.at("POST", "auth/password/reset")?.let {
            val t = ticket("reset_password", c.need("token"), "RESET_TOKEN_INVALID", "RESET_TOKEN_INVALID")
            val u = users[t.subject] ?: throw Refused(400, "RESET_TOKEN_INVALID", "No such account")
            val password = c.need("new_password")
            checkPassword(password)
            if (hash(password) == u.password) throw Refused(400, "PASSWORD_REUSED", "Choose a new password")
            t.used = true
            u.password = hash(password)
            sessions.values.removeIf { it.userId == u.id }
            return c.ok(null)
        }
        c.at("POST", "auth/password/change")?.let {
            val (u, session) = bearer(c)
            if (u.password == null || hash(c.need("current_password")) != u.password) throw Refused(400, "INVALID_PASSWORD", "Wrong password")
            val password = c.need("new_password")
            checkPassword(password)
            if (hash(password) == u.password) throw Refused(400, "PASSWORD_REUSED", "Choose a new password")
            u.password = hash(password)
            val others = sessions.values.removeIf { it.userId == u.id && it.id != session.id }
            return c.ok(obj("changed" to true, "other_sessions_signed_out" to others))
        }
        c.at("GET", "auth/methods")?.let { return c.ok(obj("methods" to methods, "password_min_length" to passwordMinLength)) }
        c.at("POST", "auth/otp")?.let {
            offered("phone_otp")
            val phone = phone(c.need("phone"), "phone")
            sendCode("otp", phone, phone)
            return c.ok(obj("expires_in" to CODE_MS / 1000, "delivery" to "sms"))
        }
        c.at("POST", "auth/otp/verify")?.let {
            val phone = c.need("phone")
            useCode("otp", phone, c.need("code"), "INVALID_OTP")
            val known = users.values.firstOrNull { it.phone == phone }
            val u = known ?: newUser().apply { this.phone = phone }
            c.str("device_id")?.takeIf { s.devices.containsKey(it) }?.let { u.devices += it }
            return c.ok(signIn(u, isNew = known == null))
        }
        c.at("GET", "auth/oauth/*")?.let { (provider) ->
            val challenge = c.q("code_challenge")
            val query = when {
                provider !in methods -> "error=PROVIDER_UNAVAILABLE"
                challenge.isNullOrBlank() || c.q("code_challenge_method") != "S256" -> "error=INVALID_REQUEST"
                else -> "code=" + s.token(16).also { oauthCodes[it] = provider to challenge }
            }
            return MockResponse().setResponseCode(302).setHeader("Location", "inar://auth/callback?$query")
        }
        c.at("POST", "auth/oauth/exchange")?.let {
            val (provider, challenge) = oauthCodes.remove(c.need("code")) ?: throw Refused(400, "OAUTH_CODE_INVALID", "Unknown code")
            val digest = b64.encodeToString(MessageDigest.getInstance("SHA-256").digest(c.need("code_verifier").toByteArray()))
            if (digest != challenge) throw Refused(400, "OAUTH_CODE_INVALID", "Verifier does not match")
            val email = oauthAccounts[provider] ?: "$provider.user@example.org"
            users.values.firstOrNull { it.oauth[provider]?.first == email }?.let { return c.ok(signIn(it)) }
            users.values.firstOrNull { it.email == email }?.let {
                // The account exists under another method: sign in there first, then link.
                val token = s.token(16)
                tickets[token] = Ticket("link", it.id, now + 15 * 60_000, "$provider $email")
                return c.ok(obj("link_required" to true, "link_token" to token, "provider" to provider))
            }
            val u = newUser().apply { this.email = email; emailVerified = true; oauth[provider] = email to s.iso() }
            return c.ok(signIn(u, isNew = true))
        }
        c.at("POST", "auth/link")?.let {
            val (u) = bearer(c)
            val t = tickets[c.need("link_token")]?.takeIf { it.kind == "link" && !it.used && it.expiresAt > now && it.subject == u.id }
                ?: throw Refused(400, "LINK_TOKEN_INVALID", "Link token invalid")
            t.used = true
            val (provider, email) = t.data.split(" ")
            u.oauth[provider] = email to s.iso()
            return c.ok(obj("linked" to true, "provider" to provider))
        }
        c.at("GET", "users/me/credentials")?.let {
            val (u) = bearer(c)
            return c.ok(obj("credentials" to credentials(u), "two_fa_enabled" to u.twoFa.isNotEmpty(), "two_fa_method" to u.twoFa))
        }
        c.at("DELETE", "auth/credentials/*")?.let { (type) ->
            val (u) = bearer(c)
            val held = credentials(u)
            when {
                held.none { it.str("type") == type } -> throw Refused(404, "CREDENTIAL_NOT_FOUND", "No $type credential")
                held.size == 1 -> throw Refused(409, "LAST_AUTH_METHOD", "Keep one way to sign in")
                type == "phone_otp" && u.twoFa == "sms" -> throw Refused(409, "PHONE_USED_FOR_2FA", "The phone is the second factor")
                type == "email_password" -> u.password = null
                type == "phone_otp" -> u.phone = null
                else -> u.oauth.remove(type.removePrefix("oauth_"))
            }
            return c.ok(null)
        }
        c.at("POST", "users/me/phone/attach")?.let {
            val (u) = bearer(c)
            val phone = phone(c.need("phone_number"), "phone_number")
            if (u.phone != null) throw Refused(409, "PHONE_ALREADY_ATTACHED", "A phone is attached")
            if (users.values.any { it.phone == phone }) throw Refused(409, "PHONE_IN_USE", "Phone used by another account")
            proof(u, c)
            sendCode("attach", phone, u.id)
            return c.ok(obj("expires_in" to CODE_MS / 1000, "delivery" to "sms"))
        }
        c.at("POST", "users/me/phone/verify")?.let {
            val (u) = bearer(c)
            val phone = c.need("phone")
            if (codes["attach:$phone"]?.subject != u.id) throw Refused(400, "INVALID_CODE", "No code for this phone")
            useCode("attach", phone, c.need("code"), "INVALID_CODE")
            if (users.values.any { it.phone == phone }) throw Refused(409, "PHONE_IN_USE", "Phone used by another account")
            u.phone = phone
            return c.ok(obj("phone" to phone, "verified" to true, "merged" to false))
        }
        c.at("POST", "auth/2fa/totp/setup")?.let {
            val (u) = bearer(c)
            proof(u, c)
            u.pendingTotp = base32(ByteArray(20).also { java.security.SecureRandom().nextBytes(it) })
            u.pendingTotpUntil = now + CODE_MS
            u.pendingBackupCodes = List(10) { backupCode() }
            val qr = qrPng("otpauth://totp/INAR:${u.email ?: u.phone}?secret=${u.pendingTotp}&issuer=INAR")
            return c.ok(obj("secret" to u.pendingTotp, "qr_code_b64" to qr, "backup_codes" to u.pendingBackupCodes,
                "replaces_existing" to (u.totpSecret != null)))
        }
        c.at("POST", "auth/2fa/totp/confirm")?.let {
            val (u) = bearer(c)
            val pending = u.pendingTotp?.takeIf { u.pendingTotpUntil > now } ?: throw Refused(400, "TOTP_SETUP_EXPIRED", "Start again")
            if (!totpOk(pending, c.need("code"))) throw Refused(400, "INVALID_TOTP_CODE", "Wrong code")
            u.totpSecret = pending
            u.pendingTotp = null
            u.backupCodes = u.pendingBackupCodes.toMutableSet()
            u.twoFa = "totp"
            return c.ok(obj("enrolled" to true))
        }
        c.at("POST", "auth/2fa/method")?.let {
            val (u) = bearer(c)
            val method = c.need("method")
            when (method) {
                "totp" -> if (u.totpSecret == null) throw Refused(409, "TOTP_NOT_ENROLLED", "Set up an authenticator first")
                "email" -> if (!u.emailVerified) throw Refused(409, "EMAIL_NOT_VERIFIED", "No verified email")
                "sms" -> if (u.phone == null) throw Refused(409, "PHONE_NOT_VERIFIED", "No verified phone")
                "none" -> Unit
                else -> throw Refused(400, "INVALID_MFA_METHOD", "Unknown method")
            }
            proof(u, c)
            u.twoFa = if (method == "none") "" else method
            return c.ok(null)
        }
        c.at("POST", "auth/2fa/backup-codes/regenerate")?.let {
            val (u) = bearer(c)
            if (u.totpSecret == null) throw Refused(409, "TOTP_NOT_ENROLLED", "No authenticator")
            proof(u, c)
            u.backupCodes = MutableList(10) { backupCode() }.toMutableSet()
            return c.ok(obj("backup_codes" to u.backupCodes.toList()))
        }
        c.at("GET", "auth/2fa/backup-codes/count")?.let {
            val n = bearer(c).first.backupCodes.size
            return c.ok(obj("count" to n, "warn" to (n <= 3)))
        }
        c.at("GET", "users/me/sessions")?.let {
            val (u, current) = bearer(c)
            return c.ok(obj("sessions" to sessions.values.filter { it.userId == u.id }.map {
                obj("session_id" to it.id, "device_name" to it.deviceName, "last_active_at" to it.lastUsed, "is_current" to (it.id == current.id))
            }))
        }
        c.at("DELETE", "auth/sessions/others")?.let {
            val (u, current) = bearer(c)
            val others = sessions.values.filter { it.userId == u.id && it.id != current.id }
            others.forEach { sessions.remove(it.id) }
            return c.ok(obj("revoked" to others.size, "failed" to 0))
        }
        c.at("DELETE", "auth/sessions/*")?.let { (id) ->
            val (u) = bearer(c)
            if (sessions[id]?.userId != u.id) throw Refused(404, "SESSION_NOT_FOUND", "No session $id")
            sessions.remove(id)
            return c.ok(null)
        }
        // Second factor: the partial token of the first step as Bearer.
        c.at("POST", "auth/2fa/verify")?.let {
            val (p, u) = partial(c)
            if (u.totpSecret == null || !totpOk(u.totpSecret!!, c.need("code"))) throw Refused(400, "INVALID_TOTP_CODE", "Wrong code")
            return c.ok(finish(p, u))
        }
        c.at("POST", "auth/2fa/email/send")?.let {
            val (_, u) = partial(c)
            sendCode("2fa_email", u.email?.takeIf { u.emailVerified } ?: throw Refused(409, "EMAIL_NOT_VERIFIED", "No verified email"), u.id)
            return c.ok(obj("sent" to true, "expires_in" to CODE_MS / 1000))
        }
        c.at("POST", "auth/2fa/email/verify")?.let {
            val (p, u) = partial(c)
            useCode("2fa_email", u.email.orEmpty(), c.need("code"), "INVALID_CODE")
            return c.ok(finish(p, u))
        }
        c.at("POST", "auth/2fa/sms/send")?.let {
            val (_, u) = partial(c)
            sendCode("2fa_sms", u.phone ?: throw Refused(409, "PHONE_NOT_VERIFIED", "No verified phone"), u.id)
            return c.ok(obj("sent" to true, "expires_in" to CODE_MS / 1000))
        }
        c.at("POST", "auth/2fa/sms/verify")?.let {
            val (p, u) = partial(c)
            useCode("2fa_sms", u.phone.orEmpty(), c.need("code"), "INVALID_CODE")
            return c.ok(finish(p, u))
        }
        c.at("POST", "auth/2fa/recover")?.let {
            val (p, u) = partial(c)
            if (!u.backupCodes.remove(c.need("backup_code").uppercase())) throw Refused(400, "INVALID_BACKUP_CODE", "Unknown backup code")
            return c.ok(finish(p, u))
        }
        c.at("POST", "auth/2fa/recover/sms")?.let {
            val (_, u) = partial(c)
            sendCode("recover_sms", u.phone ?: throw Refused(409, "NO_VERIFIED_PHONE", "No verified phone"), u.id)
            return c.ok(obj("sent" to true, "expires_in" to CODE_MS / 1000))
        }
        c.at("POST", "auth/2fa/recover/sms/verify")?.let {
            val (p, u) = partial(c)
            useCode("recover_sms", u.phone.orEmpty(), c.need("code"), "INVALID_CODE")
            return c.ok(finish(p, u))
        }
        return null
    }

    // ── tokens and sessions ──

    /** The account and session of the call's access token; 401 UNAUTHORIZED / SESSION_REVOKED otherwise. */
    internal fun bearer(c: Call): Pair<User, Session> {
        val token = c.header("Authorization")?.removePrefix("Bearer ")?.trim() ?: throw Refused(401, "UNAUTHORIZED", "Sign in")
        val parts = token.split(".")
        if (parts.size != 3 || !MessageDigest.isEqual(sign("${parts[0]}.${parts[1]}").toByteArray(), parts[2].toByteArray())) {
            throw Refused(401, "UNAUTHORIZED", "Bad token")
        }
        val claims = Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
        if (claims.num("exp") * 1000 <= s.now().toDouble()) throw Refused(401, "UNAUTHORIZED", "Token expired")
        val session = sessions[claims.str("sid")] ?: throw Refused(401, "SESSION_REVOKED", "Session ended")
        val user = users[session.userId] ?: throw Refused(401, "SESSION_REVOKED", "Account gone")
        session.lastUsed = s.iso()
        c.device?.let { user.devices += it.id; session.deviceName = it.name }
        return user to session
    }

    private fun jwt(session: Session): String {
        val iat = s.now() / 1000
        val head = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val body = b64.encodeToString(obj("sub" to session.userId, "sid" to session.id, "iat" to iat, "exp" to iat + accessTtlSeconds).toString().toByteArray())
        return "$head.$body.${sign("$head.$body")}"
    }

    private fun sign(text: String) = b64.encodeToString(AlertService.hmac("HmacSHA256", secret, text.toByteArray()))

    private fun newSession(u: User, isNew: Boolean = false): JsonObject {
        val session = Session(s.token(8), u.id, s.token(32), s.iso())
        sessions[session.id] = session
        return obj("access_token" to jwt(session), "refresh_token" to session.refresh, "expires_in" to accessTtlSeconds, "is_new_user" to isNew)
    }

    /** A session, or the second-factor step when the account has one. */
    private fun signIn(u: User, isNew: Boolean = false): JsonObject {
        if (u.twoFa.isEmpty()) return newSession(u, isNew)
        val partial = s.token(24)
        partials[partial] = Ticket("partial", u.id, s.now() + CODE_MS)
        return obj("2fa_required" to true, "partial_token" to partial, "2fa_method" to u.twoFa)
    }

    private fun partial(c: Call): Pair<String, User> {
        val token = c.header("Authorization")?.removePrefix("Bearer ")?.trim().orEmpty()
        val t = partials[token]?.takeIf { it.expiresAt > s.now() } ?: throw Refused(401, "PARTIAL_TOKEN_EXPIRED", "Sign in again")
        return token to (users[t.subject] ?: throw Refused(401, "PARTIAL_TOKEN_EXPIRED", "Account gone"))
    }

    private fun finish(partial: String, u: User): JsonObject {
        partials.remove(partial)
        return newSession(u)
    }

    // ── codes, proofs, credentials ──

    private fun sendCode(kind: String, to: String, subject: String) {
        val code = s.digits(6)
        codes["$kind:$to"] = Ticket(kind, subject, s.now() + CODE_MS, code)
        outbox += Sent(to, kind, code)
    }

    private fun sendToken(kind: String, to: String, subject: String, ttlMs: Long) {
        val token = s.token(16)
        tickets[token] = Ticket(kind, subject, s.now() + ttlMs)
        outbox += Sent(to, kind, token)
    }

    internal fun deliver(to: String, kind: String, value: String) { outbox += Sent(to, kind, value) }

    private fun useCode(kind: String, to: String, code: String, invalid: String) {
        val t = codes["$kind:$to"]
        when {
            t == null || t.data != code -> throw Refused(400, invalid, "Wrong code")
            t.used -> throw Refused(409, "OTP_ALREADY_USED", "Code already used")
            t.expiresAt <= s.now() -> throw Refused(400, "OTP_EXPIRED", "Code expired")
        }
        t!!.used = true
    }

    private fun ticket(kind: String, token: String, expired: String, used: String): Ticket {
        val t = tickets[token]?.takeIf { it.kind == kind } ?: throw Refused(400, expired, "Unknown link")
        if (t.used) throw Refused(409, used, "Link already used")
        if (t.expiresAt <= s.now()) throw Refused(400, expired, "Link expired")
        return t
    }

    /** Sensitive changes need the current password or an authenticator / backup code, when the account has one. */
    private fun proof(u: User, c: Call) {
        val offered = listOfNotNull("password".takeIf { u.password != null }, "code".takeIf { u.totpSecret != null })
        if (offered.isEmpty()) return
        val password = c.str("current_password")
        val code = c.str("code")
        when {
            password != null && "password" in offered ->
                if (hash(password) != u.password) throw Refused(400, "INVALID_PASSWORD", "Wrong password")
            code != null && "code" in offered ->
                if (!totpOk(u.totpSecret!!, code) && !u.backupCodes.remove(code)) throw Refused(400, "INVALID_CODE", "Wrong code")
            else -> throw Refused(403, "PROOF_REQUIRED", "Prove it is you", "methods" to offered)
        }
    }

    private fun credentials(u: User): List<JsonObject> {
        val held = buildList {
            if (u.password != null) add(obj("type" to "email_password", "email" to u.email))
            u.phone?.let { add(obj("type" to "phone_otp", "phone" to it)) }
            u.oauth.forEach { (p, v) -> add(obj("type" to "oauth_$p", "provider" to p, "provider_email" to v.first, "linked_at" to v.second)) }
        }
        return held.map { JsonObject(it + obj("is_last_method" to (held.size == 1))) }
    }

    private fun newUser() = User("u-" + s.token(6), s.iso()).also { users[it.id] = it }

    private fun offered(method: String) {
        if (method !in methods) throw Refused(403, "AUTH_METHOD_DISABLED", "$method is off")
    }

    private fun checkPassword(password: String) {
        if (password.length < passwordMinLength) {
            throw Refused(400, "VALIDATION_ERROR", "Password too short", "field" to "password", "min_length" to passwordMinLength)
        }
    }

    internal fun phone(value: String, field: String): String =
        value.also { if (!E164.matches(it)) throw Refused(400, "INVALID_PHONE_NUMBER", "Not an E.164 number", "field" to field) }

    private fun locked(u: User) = Refused(423, "ACCOUNT_LOCKED", "Too many attempts", "lockout_until" to s.iso(u.lockedUntil))

    private fun totpOk(secret: String, code: String) = (-1..1).any { totp(secret, s.now() + it * 30_000L) == code }

    private fun backupCode() = s.token(6).uppercase().chunked(4).joinToString("-")

    private fun hash(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).toHex()

    private companion object {
        const val CODE_MS = 600_000L
        const val HOUR_MS = 3_600_000L
        const val DAY_MS = 24 * HOUR_MS
        const val MAX_FAILURES = 5
        const val LOCK_MS = 15 * 60_000L
        const val B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        val E164 = Regex("^\\+[1-9]\\d{1,14}$")

        // Encodes with the RFC 4648 base32 alphabet but never appends '=' padding, unlike the
        // standard's padded form. The 20-byte TOTP secrets make 160 bits, which fill exactly 32
        // characters, so they need no padding anyway.
        fun base32(bytes: ByteArray): String = buildString {
            var buffer = 0
            var bits = 0
            for (b in bytes) {
                buffer = (buffer shl 8) or (b.toInt() and 0xff)
                bits += 8
                while (bits >= 5) { append(B32[(buffer shr (bits - 5)) and 31]); bits -= 5 }
                buffer = buffer and ((1 shl bits) - 1)
            }
            if (bits > 0) append(B32[(buffer shl (5 - bits)) and 31])
        }

        /** [text] as a QR code: PNG bytes, Base64-encoded as the service sends them. */
        fun qrPng(text: String): String {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
            val png = ByteArrayOutputStream().also { MatrixToImageWriter.writeToStream(matrix, "PNG", it) }
            return Base64.getEncoder().encodeToString(png.toByteArray())
        }

        // Unlike a strict RFC 4648 decoder, this accepts lowercase and silently skips any
        // character outside the alphabet, such as '=', spaces or dashes, so "jbsw y3dp" decodes
        // the same as "JBSWY3DP". Leftover bits that do not make a whole byte are dropped without
        // error.
        fun base32Decode(text: String): ByteArray {
            val out = ByteArrayOutputStream()
            var buffer = 0
            var bits = 0
            for (ch in text.uppercase()) {
                val v = B32.indexOf(ch).takeIf { it >= 0 } ?: continue
                buffer = (buffer shl 5) or v
                bits += 5
                if (bits >= 8) { out.write((buffer shr (bits - 8)) and 0xff); bits -= 8; buffer = buffer and ((1 shl bits) - 1) }
            }
            return out.toByteArray()
        }
    }
}
