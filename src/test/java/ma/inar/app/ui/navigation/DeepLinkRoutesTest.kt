/*
 * Checks, as pure functions, that DeepLinkParser turns each supported link into its DeepLink case
 * and that the Routes builders percent-encode their argument. Neither needs the app's own
 * Application class.
 */
package ma.inar.app.ui.navigation

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A rule of the links alone: a plain Application host is enough.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeepLinkRoutesTest {

    @Test
    fun parsesEachSupportedLink() {
        // %20 in the token is decoded to a space, and in the next case the upper-case host and
        // trailing slash still match.
        assertEquals(DeepLink.VerifyEmail("a b"), DeepLinkParser.parse("https://app.example/auth/verify-email?token=a%20b"))
        assertEquals(DeepLink.ResetPassword("t1"), DeepLinkParser.parse("https://APP.example/auth/password-reset/?token=t1"))
        assertEquals(DeepLink.OAuthCallback(null, "denied"), DeepLinkParser.parse("inar://auth/callback?error=denied"))
        assertEquals(DeepLink.FamilyInvitation("xyz"), DeepLinkParser.parse("inar://family/accept/xyz"))
        // A supported link with an empty token is Invalid, while another host or scheme is
        // Unsupported.
        assertEquals(DeepLink.Invalid, DeepLinkParser.parse("https://app.example/auth/verify-email?token="))
        assertEquals(DeepLink.Unsupported, DeepLinkParser.parse("https://elsewhere.example/auth/verify-email?token=x"))
        assertEquals(DeepLink.Unsupported, DeepLinkParser.parse("mailto:someone@example.org"))
    }

    @Test
    fun routeBuildersEncodeOneSegment() {
        // The slash is encoded as %2F so the argument stays one route segment, and null arguments
        // leave no query at all.
        assertEquals("accept_invitation/a%2Fb", Routes.acceptInvitation("a/b"))
        assertEquals("bookmark_form/new", Routes.bookmarkForm())
        assertEquals("oauth_callback?code=a%20b", Routes.oauthCallback("a b", null))
        assertEquals("oauth_callback", Routes.oauthCallback(null, null))
    }
}
