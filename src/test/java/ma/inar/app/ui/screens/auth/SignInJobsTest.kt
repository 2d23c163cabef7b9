/*
 * Drives the sign-in, registration, two-step, provider and security flows through the running
 * app's screens. Each outcome is checked twice: on screen through the AppUnderTest helpers, and in
 * the service's citizens store or the app's stored auth preferences. The companion starts one
 * service for the whole class, while each test gets its own AppUnderTest, which is closed after
 * it. Accounts, sessions and codes are seeded or read directly in that store, so a test seeds
 * data, calls open and openSignIn, then alternates screen steps with waitFor before asserting.
 * Codes the service sends are read from its records with lastCode or computed with totp, never
 * guessed.
 */
package ma.inar.app.ui.screens.auth

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.util.Base64
import ma.inar.app.auth.JwtClaims
import ma.inar.app.stubs.Citizens
import okhttp3.OkHttpClient
import okhttp3.Request
import ma.inar.app.stubs.ShadowLocationServices
import ma.inar.app.ui.AppUnderTest
import ma.inar.app.ui.AppUnderTest.Companion.account
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/**
 * Jobs 7-16 as a user runs them: MainActivity of the real application, against the stand-in
 * service, whose codes and links the operator calls read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class])
class SignInJobsTest {

    /**
     * Started and stopped once per class, so all tests here share one service and its stored
     * citizens. Each test seeds its own addresses and phone numbers, and no test reuses another's.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startService() = AppUnderTest.start()

        @AfterClass
        @JvmStatic
        fun stopService() = AppUnderTest.stop()
    }

    /**
     * createEmptyComposeRule launches no activity of its own, so nothing is on screen until
     * run.open is called.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val run = AppUnderTest(compose)
    /**
     * A getter rather than a stored value, so every access reads the service's current citizens
     * store instead of one captured when the test object was built.
     */
    private val citizens get() = AppUnderTest.service.citizens

    /**
     * Closes this test's AppUnderTest after each test; the shared service keeps running until the
     * class ends.
     */
    @After
    fun close() = run.close()

    @Test
    fun job8SignInByEmailWithWrongPasswordLockoutAndUnverifiedEmail() {
        // Accounts are put straight into the service. The second is created unverified, which is
        // what makes its sign-in below fail.
        account("amina@example.org", "Correct-horse-1")
        account("omar@example.org", "Correct-horse-2", verified = false)
        run.open()
        run.openSignIn()

        // An unverified address is refused, with the verification link offered again.
        run.signIn("omar@example.org", "Correct-horse-2")
        run.waitFor("Didn't get the email?")
        run.click("Resend verification email")
        run.waitFor("Verification email sent again.")
        // The count of 1 shows that neither seeding the account nor the refused sign-in put a
        // verify_email message in the outbox; only the resend did.
        assertEquals(1, citizens.outbox.count { it.to == "omar@example.org" && it.kind == "verify_email" })

        // This is the first wrong password; with the four below it makes five.
        run.signIn("amina@example.org", "wrong-password")
        run.waitFor("Wrong email or password.")
        // The fifth wrong password locks the account: the form counts down and refuses to send.
        repeat(4) { run.signIn("amina@example.org", "wrong-password") }
        // Matched as a substring, since the countdown after "in" keeps changing.
        run.waitFor("Too many attempts. Try again in", substring = true)
        // The lock is held by the service: lockedUntil lies after the service's clock.
        assertTrue(citizens.users.getValue("u-amina").lockedUntil > AppUnderTest.service.now())
        run.node("Sign in").assertIsNotEnabled()
        assertFalse(run.authPrefs.isAuthenticated)

        // The right password of another account signs in and returns to the main screen.
        account("salma@example.org", "Correct-horse-3")
        run.back()
        run.openSignIn()
        run.signIn("salma@example.org", "Correct-horse-3")
        run.waitFor("Home")
        assertTrue(run.authPrefs.isAuthenticated)
    }

    @Test
    fun job7RegisterThenVerifyEmailByLink() {
        run.open()
        run.openSignIn()
        run.click("No account yet? Create one")
        run.replaceText("Email", "nadia@example.org")
        run.replaceText("Password", "Atlas-2026!")
        run.replaceText("Confirm password", "Atlas-2026!")
        run.click("Register")
        run.waitFor("Check your email")
        // The confirmation screen shows the address the mail went to.
        run.waitFor("nadia@example.org")
        run.click("Resend verification email")
        run.waitFor("Verification email sent again.")
        // Two messages: one sent on registration and one from the resend.
        assertEquals(2, citizens.outbox.count { it.to == "nadia@example.org" && it.kind == "verify_email" })

        // The emailed link opens the app, which verifies it and signs in.
        val token = citizens.lastCode("nadia@example.org", "verify_email")
        // The token read from the service is put into the app's verify-email link and delivered as
        // an incoming link.
        run.followLink("https://app.example/auth/verify-email?token=$token")
        run.waitFor("Home")
        assertTrue(run.authPrefs.isAuthenticated)
        // single fails if more than one user has this address, so this also checks that
        // registration created no duplicate.
        assertTrue(citizens.users.values.single { it.email == "nadia@example.org" }.emailVerified)
    }

    @Test
    fun job9SignInByPhoneCode() {
        run.open()
        run.openSignIn()
        run.click("Phone")
        // Typed in national form; the app shows it back in international form, with +212 in place
        // of the leading zero.
        run.replaceText("Phone number", "0612345678")
        run.click("Send code")
        run.waitFor("+212612345678")
        // Picks a code that cannot be the real one: normally 000000, but if the service happened
        // to issue 000000, 111111 is typed instead.
        run.replaceText("Verification code", "000000".takeIf { it != citizens.lastCode("+212612345678", "otp") } ?: "111111")
        run.waitFor("The code is not valid.")
        // The !! fails the test at once if no otp message was recorded for this phone.
        run.replaceText("Verification code", citizens.lastCode("+212612345678", "otp")!!)
        // No button is clicked; entering the code is followed directly by the main screen.
        run.waitFor("Home")
        assertTrue(run.authPrefs.isAuthenticated)
        // No account had this phone before, so a phone sign-in creates exactly one.
        assertEquals(1, citizens.users.values.count { it.phone == "+212612345678" })
    }

    @Test
    fun job11ForgotPasswordThenResetByLink() {
        account("karim@example.org", "Old-password-1")
        run.open()
        run.openSignIn()
        run.click("Forgot password?")
        run.replaceText("Email", "karim@example.org")
        run.click("Send reset link")
        run.waitFor("If an account exists for this email, we sent a link to reset the password.")

        val token = citizens.lastCode("karim@example.org", "reset_password")
        run.followLink("https://app.example/auth/password-reset?token=$token")
        run.waitFor("Choose a new password")
        run.replaceText("New password", "New-password-2")
        run.replaceText("Confirm password", "New-password-2")
        run.click("Reset password")
        // Done: back to sign-in with a notice, and the new password works.
        run.waitFor("Your password has been reset. Sign in with your new password.")
        run.waitGone("Your password has been reset. Sign in with your new password.")
        // The new password is accepted, so the reset changed the stored password.
        run.signIn("karim@example.org", "New-password-2")
        run.waitFor("Home")
        assertTrue(run.authPrefs.isAuthenticated)
    }

    /**
     * Signs out from the account tab and reopens the sign-in form, which is where each later part
     * of the two-step test starts.
     */
    private fun signOut() {
        run.clickFirst("My space")
        run.click("Sign out")
        run.waitFor("Your space")
        run.openSignIn()
    }

    @Test
    fun job10TwoFactorByEmailAndAuthenticatorWithRecovery() {
        // twoFa selects the second step the service asks for: email here, totp for the next
        // account.
        account("leila@example.org", "Pass-word-10").twoFa = "email"
        // Kept in a local so the test can compute current codes with citizens.totp from the same
        // secret stored on the account.
        val secret = "JBMRJ6EKCWZR0FQOGWITP2VPTILP1DCI"
        account("hamid@example.org", "Pass-word-11").apply {
            twoFa = "totp"
            totpSecret = secret
            // One backup code and a phone, the two recovery routes used later.
            backupCodes = mutableSetOf("ABCD-EFGH-IJKL")
            phone = "+212655555555"
        }
        run.open()
        run.openSignIn()

        // Email: the code goes out at once and the sixth digit signs in.
        run.signIn("leila@example.org", "Pass-word-10")
        run.waitFor("We sent a 6-digit code to your email address.")
        run.replaceText("Verification code", citizens.lastCode("leila@example.org", "2fa_email")!!)
        run.waitFor("Home")
        assertTrue(run.authPrefs.isAuthenticated)

        // Authenticator: a wrong code is refused, the current one accepted.
        signOut()
        run.signIn("hamid@example.org", "Pass-word-11")
        run.waitFor("Enter the 6-digit code from your authenticator app.")
        // A code one off the current one, so it is always wrong: 004211 becomes 004212 and 999999
        // wraps to 000000, and %06d restores the leading zeros.
        run.replaceText("Verification code", "%06d".format((citizens.totp(secret).toInt() + 1) % 1_000_000))
        run.waitFor("The code is not valid.")
        run.replaceText("Verification code", citizens.totp(secret))
        run.waitFor("Home")

        // Recovery with a backup code, which is then spent.
        signOut()
        run.signIn("hamid@example.org", "Pass-word-11")
        run.waitFor("Recovery options")
        run.click("Recovery options")
        // Typed in lower case with spaces, while the stored code is upper case with hyphens; the
        // test expects it to be accepted all the same.
        run.replaceText("Backup code", "abcd efgh ijkl")
        // Submitted with the keyboard action on the field, not with a button.
        run.imeAction("Backup code")
        run.waitFor("You signed in with a backup code. That code no longer works.")
        run.waitGone("You signed in with a backup code. That code no longer works.")
        // The set held one code, so empty means that code was removed after use.
        assertTrue(citizens.users.getValue("u-hamid").backupCodes.isEmpty())

        // Recovery by SMS to the verified phone.
        signOut()
        run.signIn("hamid@example.org", "Pass-word-11")
        run.waitFor("Recovery options")
        run.click("Recovery options")
        run.click("SMS")
        run.click("Send recovery SMS")
        run.waitFor("We sent a recovery code to your phone.")
        // replaceLastText aims at the last field with this label, as more than one Verification
        // code field may be on screen here.
        run.replaceLastText("Verification code", citizens.lastCode("+212655555555", "recover_sms")!!)
        run.waitFor("Home")
        assertTrue(run.authPrefs.isAuthenticated)
    }

    /**
     * Taps a provider's button and plays the browser: the page the app opened redirects to the
     * app's callback link, which is handed back to the activity.
     */
    private fun signInWithProvider(button: String) {
        run.click(button)
        // Robolectric records the activities started from the app's activity; the next one is the
        // browser intent that the button fired.
        val opened = shadowOf(run.activity.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        val page = opened.data.toString()
        // The URL doubles as the failure message. The page must lie under the service's base URL
        // at auth/oauth/.
        assertTrue(page, page.startsWith(AppUnderTest.service.baseUrl + "auth/oauth/"))
        // Redirects are not followed, so the Location header of the first response, which carries
        // the callback link, can be read instead of fetched.
        val browser = OkHttpClient.Builder().followRedirects(false).build()
        // use closes the response; the !! fails if the page did not redirect.
        val callback = browser.newCall(Request.Builder().url(page).build()).execute().use { it.header("Location")!! }
        run.followLink(callback)
    }

    @Test
    fun job12OAuthSignInAndAccountLink() {
        run.open()
        run.openSignIn()
        // A new account from the provider: signed in, then offered to add a phone.
        signInWithProvider("Sign in with Google")
        // A provider account with no match is signed in at once and then asked for a phone.
        run.waitFor("Add your phone number")
        assertTrue(run.authPrefs.isAuthenticated)
        run.click("Skip for now")
        run.waitFor("Home")

        // The provider's address already has an account: sign in to it, and the provider is linked.
        account("rachid@example.org", "Pass-word-12")
        // Maps the provider name to the address it reports, here one that already belongs to a
        // password account.
        citizens.oauthAccounts["facebook"] = "rachid@example.org"
        signOut()
        signInWithProvider("Sign in with Facebook")
        run.waitFor("Linking your account…")
        // Not signed in yet: linking waits for the existing account's password.
        assertFalse(run.authPrefs.isAuthenticated)
        run.signIn("rachid@example.org", "Pass-word-12")
        run.waitFor("Your account has been linked.")
        // The stored link is a pair whose first part is the provider's address.
        assertEquals("rachid@example.org", citizens.users.getValue("u-rachid").oauth["facebook"]?.first)
    }

    @Test
    fun job16PhoneAttachWithItsCode() {
        run.open()
        run.openSignIn()
        // A provider sign-in gives a new account with no phone, which leads to the phone step.
        signInWithProvider("Sign in with X")
        run.waitFor("Add your phone number")
        run.replaceText("Phone number", "0677777777")
        run.click("Send code")
        run.waitFor("We sent a code to +212677777777.")
        // The same one-off wrong code as in the authenticator test, built from the attach code the
        // service recorded.
        run.replaceText("Verification code", "%06d".format((citizens.lastCode("+212677777777", "attach")!!.toInt() + 1) % 1_000_000))
        run.waitFor("The code is not valid.")
        run.replaceText("Verification code", citizens.lastCode("+212677777777", "attach")!!)
        run.waitFor("Phone number added.")
        // The phone ends up on the provider account's own user, whose address the service set.
        assertEquals(1, citizens.users.values.count { it.phone == "+212677777777" && it.email == "x.user@example.org" })
    }

    /** Another device's session of [user] on the stand-in. */
    private fun otherSession(user: Citizens.User, device: String) {
        // The id comes from the hash of the device name, so the same name always gives the same id
        // and a second call replaces the entry. The refresh token is derived from that id.
        val id = "s-" + device.hashCode()
        citizens.sessions[id] = Citizens.Session(id, user.id, "r-$id", AppUnderTest.service.iso()).apply { deviceName = device }
    }

    /** Signs [email] in from the main screen and opens its security screen. */
    private fun openSecurity(email: String, password: String) {
        run.openSignIn()
        run.signIn(email, password)
        run.waitFor("Home")
        run.clickFirst("My space")
        run.click("Security")
        run.waitFor("Active sessions")
    }

    @Test
    fun job14SecurityPasswordCredentialsSecondFactorAndSessions() {
        val user = account("youssef@example.org", "Pass-word-14").apply {
            phone = "+212688888888"
            // oauth holds, for each provider, a pair of address and link time. One link gives the
            // security screen a provider row to disconnect.
            oauth["google"] = "youssef@example.org" to "2026-01-01T00:00:00Z"
        }
        // Seeded before sign-in, so the sign-in below makes two sessions for this user.
        otherSession(user, "Old tablet")
        run.open()
        openSecurity("youssef@example.org", "Pass-word-14")
        run.waitFor("Google")

        // Password: the other device is signed out with it.
        run.click("Change password")
        run.replaceText("Current password", "Pass-word-14")
        run.replaceText("New password", "Pass-word-15")
        run.replaceText("Confirm password", "Pass-word-15")
        run.click("Save")
        run.sawMessage("Password changed. Your other sessions have been signed out.")
        // Only the app's own session is left; the other device's was removed along with the
        // password change.
        assertEquals(1, citizens.sessions.values.count { it.userId == user.id })

        // A provider disconnected, after a confirmation.
        run.click("Disconnect")
        run.waitFor("Disconnect provider?")
        // With the dialog open, the label is on screen twice, so clickLast is used instead of
        // click.
        run.clickLast("Disconnect")
        run.sawMessage("Provider disconnected.")
        // Only one provider was linked, so the map is now empty.
        assertTrue(user.oauth.isEmpty())

        // The second factor switched to SMS, once the password proves it is the owner.
        run.click("SMS")
        // Changing the method asks for the current password, which is now the new one.
        run.waitFor("Confirm it's you")
        run.replaceText("Current password", "Pass-word-15")
        run.click("Confirm")
        run.sawMessage("Two-step verification method updated.")
        assertEquals("sms", user.twoFa)

        // Sessions: one other device signed out, then all the others.
        otherSession(user, "Old phone")
        otherSession(user, "Office laptop")
        // The two sessions were added while the screen was open; leaving and reopening it shows
        // them.
        run.back()
        run.click("Security")
        run.waitFor("Office laptop")
        // rowAction finds the Sign out action on the row for that device, since every session row
        // has one.
        run.click(run.rowAction("Old phone", "Sign out"))
        run.waitFor("Sign out Old phone?")
        run.clickLast("Sign out")
        run.sawMessage("Session signed out.")
        run.click("Sign out of all other devices")
        run.clickLast("Sign out")
        run.waitFor("You have been signed out on all devices.")
        // Back to one session after removing one device and then all the others.
        assertEquals(1, citizens.sessions.values.count { it.userId == user.id })
        assertTrue(run.authPrefs.isAuthenticated)
    }

    @Test
    fun job15AuthenticatorSetupThroughToBackupCodes() {
        val user = account("ines@example.org", "Pass-word-16")
        run.open()
        openSecurity("ines@example.org", "Pass-word-16")
        run.click("Set up authenticator app")
        run.waitFor("Set up an authenticator app")
        run.click("Continue")
        // The service asks for the password first.
        run.waitFor("Confirm it's you")
        run.replaceText("Current password", "Pass-word-16")
        run.click("Confirm")
        run.waitFor("Enter the key manually")
        // Step 2 draws the QR code the service sent, not the warning.
        assertTrue("(QR code to scan with your authenticator app)" in run.screenText())
        assertFalse("The QR code could not be shown. Enter the key manually." in run.screenText())
        // pendingTotp is the secret the service holds during setup; the !! fails if setup stored
        // none.
        val secret = user.pendingTotp!!
        // The key is shown in groups of four: a key ABCDEFGH would read ABCD EFGH.
        run.waitFor(secret.chunked(4).joinToString(" "))
        run.click("Continue")
        // A code computed from the pending secret completes the setup.
        run.replaceText("Verification code", citizens.totp(secret))
        run.waitFor("Backup codes")
        // Every code the service generated is on screen.
        user.backupCodes.forEach { run.waitFor(it) }
        assertEquals("totp", user.twoFa)
        run.click("I have saved my codes")
        run.waitFor("Active sessions")
        // Back on the security screen: ten codes left, and new ones on demand.
        run.waitFor("10 backup codes left")
    }

    @Test
    fun job13SignOutClearsTokensAndTheServiceSession() {
        val user = account("mehdi@example.org", "Pass-word-13")
        run.open()
        run.openSignIn()
        run.signIn("mehdi@example.org", "Pass-word-13")
        run.waitFor("Home")
        // Signing in creates exactly one session on the service for this user.
        assertEquals(1, citizens.sessions.values.count { it.userId == user.id })

        run.clickFirst("My space")
        run.click("Sign out")
        run.waitFor("Your space")
        // Polled until the service holds no session for the user, rather than checked once.
        run.waitUntil("session revoked on the service") { citizens.sessions.values.none { it.userId == user.id } }
        assertFalse(run.authPrefs.isAuthenticated)
        // The stored refresh token and the biometric setting are cleared as well.
        assertEquals(null, run.authPrefs.refreshToken)
        assertFalse(run.authPrefs.biometricEnabled)
    }

    @Test
    fun job13BiometricUnlockRefreshesAnExpiredSession() {
        // A device with a strong biometric enrolled; Robolectric's framework BiometricPrompt shadow
        // stands in for the sensor.
        Shadow.extract<ShadowBiometricManager>(run.app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val user = account("sara@example.org", "Pass-word-17")
        run.open()
        run.openSignIn()
        run.signIn("sara@example.org", "Pass-word-17")
        // With a biometric available, a password sign-in is followed by this offer.
        run.waitFor("Use biometric unlock?")
        run.click("Enable")
        run.waitGone("Use biometric unlock?")
        assertTrue(run.authPrefs.biometricEnabled)

        // Away long enough for the access token to run out; the refresh token is still held.
        val refresh = run.authPrefs.refreshToken!!
        // An exp of 1 is one second after the epoch in the JWT's seconds, so the token counts as
        // expired; sub keeps the user's id.
        val payload = """{"sub":"${user.id}","exp":1}""".toByteArray()
        // Built from three dot-separated parts, with an unpadded URL-safe Base64 payload. The
        // payload is the only part made from data; the other two are fixed text.
        val expired = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload) + ".x"
        // Stored together with the real refresh token, so only the access token is out of date.
        run.authPrefs.storeTokens(expired, refresh)
        // Pausing and resuming the activity brings up the prompt when the app returns.
        run.activity.pause().resume()
        run.waitUntil("the biometric prompt shown") { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // Nothing is refreshed before the user passes the prompt.
        assertEquals(expired, run.authPrefs.accessToken)

        // Makes the shadow's current prompt report success, as a sensor would.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        run.waitUntil("a fresh session stored") { run.authPrefs.accessToken != expired }
        val session = citizens.sessions.values.single { it.userId == user.id }
        // The refresh token was rotated: the session holds a new one, and the app stores that same
        // value.
        assertTrue(session.refresh != refresh)
        assertEquals(session.refresh, run.authPrefs.refreshToken)
        assertEquals(user.id, JwtClaims.parse(run.authPrefs.accessToken)?.subject)
        // expiresWithin(0L) is false, so the new access token has not expired.
        assertFalse(JwtClaims.parse(run.authPrefs.accessToken)!!.expiresWithin(0L))
    }
}
