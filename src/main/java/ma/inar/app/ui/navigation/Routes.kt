package ma.inar.app.ui.navigation

import android.net.Uri
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument
import ma.inar.app.ui.util.NotificationAccess

/**
 * Les destinations de navigation de l'application.
 */
object Routes {
    // Parcours d'onboarding.
    const val SPLASH = "splash"
    const val LANGUAGE = "language"
    const val LOCATION = "location"
    const val ONBOARDING_REGIONS = "onboarding_regions"
    const val NOTIFICATION_PERMISSION = "notification_permission"
    const val OVERLAY_PERMISSION = "overlay_permission"

    /**
     * L'étape d'onboarding qui suit la localisation : la page notifications si [NotificationAccess]
     * l'exige, sinon la page overlay.
     */
    fun afterPositionStep(sdkInt: Int, notificationsEnabled: Boolean): String =
        if (NotificationAccess.onboardingStepNeeded(sdkInt, notificationsEnabled)) {
            NOTIFICATION_PERMISSION
        } else {
            OVERLAY_PERMISSION
        }

    // Authentification.
    const val REGISTER = "register"
    const val FORGOT_PASSWORD = "forgot_password"
    /**
     * Each {name} placeholder is filled by the matching builder below, which encodes the value.
     */
    const val VERIFY_EMAIL_PENDING = "verify_email_pending/{email}"
    const val VERIFY_EMAIL = "verify_email/{token}"
    const val RESET_PASSWORD = "reset_password/{token}"
    const val OTP_VERIFY = "otp_verify/{phone}"

    const val LOGIN = "login"

    const val TWO_FA_VERIFY = "2fa_verify/{method}"

    const val TOTP_SETUP = "totp_setup"

    const val PHONE_ATTACH = "phone_attach"

    const val MAIN = "main"

    const val REPORT_FORM = "report_form"
    const val REPORT_HISTORY = "report_history"

    const val ALERT_FEED = "alert_feed"
    const val NEARBY_REPORTS = "nearby_reports"
    const val ALERT_HISTORY = "alert_history"

    const val PROFILE = "profile"
    const val ACCOUNT = "account"
    const val SECURITY = "security"
    const val SETTINGS = "settings"
    const val FAMILY = "family"
    const val EMERGENCY_CONTACTS = "emergency_contacts"
    const val BOOKMARKS = "bookmarks"
    const val BOOKMARK_FORM = "bookmark_form/{bookmarkId}"
    const val REGION_SELECTION = "region_selection"

    const val ACCEPT_INVITATION = "accept_invitation/{token}"
    const val ABOUT = "about"

    /**
     * alertDetail builds this route; both must keep the same alert_detail prefix.
     */
    const val ALERT_DETAIL = "alert_detail/{alertId}"

    /**
     * Retour OAuth : le code et l'erreur sont des paramètres de requête optionnels
     * ([OAUTH_CALLBACK_CODE], [OAUTH_CALLBACK_ERROR]).
     */
    const val OAUTH_CALLBACK_CODE = "code"
    const val OAUTH_CALLBACK_ERROR = "error"
    /**
     * Both query arguments are optional. oauthCallback omits absent ones, which then take the null
     * default from OAUTH_CALLBACK_ARGUMENTS.
     */
    const val OAUTH_CALLBACK =
        "oauth_callback?$OAUTH_CALLBACK_CODE={$OAUTH_CALLBACK_CODE}&$OAUTH_CALLBACK_ERROR={$OAUTH_CALLBACK_ERROR}"

    /** Arguments optionnels de [OAUTH_CALLBACK], de type chaîne, nullables et `null` par défaut. */
    val OAUTH_CALLBACK_ARGUMENTS: List<NamedNavArgument> = listOf(
        navArgument(OAUTH_CALLBACK_CODE) {
            type = NavType.StringType
            nullable = true
            defaultValue = null
        },
        navArgument(OAUTH_CALLBACK_ERROR) {
            type = NavType.StringType
            nullable = true
            defaultValue = null
        },
    )

    /** Routes de l'onboarding. */
    val ONBOARDING = setOf(
        SPLASH,
        LANGUAGE,
        LOCATION,
        ONBOARDING_REGIONS,
        NOTIFICATION_PERMISSION,
        OVERLAY_PERMISSION,
    )

    /**
     * Uri.encode keeps the value in one path segment, e.g. token "a/b" becomes
     * "accept_invitation/a%2Fb".
     */
    fun acceptInvitation(token: String) = "accept_invitation/${Uri.encode(token)}"

    fun alertDetail(alertId: String) = "alert_detail/${Uri.encode(alertId)}"

    /**
     * Route de retour OAuth. Seuls le code et l'erreur non nuls sont ajoutés, encodés, en paramètres de requête.
     */
    fun oauthCallback(code: String?, error: String?): String {
        // Only non-null values become parameters, e.g. ("a b", null) gives ["code=a%20b"].
        val params = listOfNotNull(
            code?.let { "$OAUTH_CALLBACK_CODE=${Uri.encode(it)}" },
            error?.let { "$OAUTH_CALLBACK_ERROR=${Uri.encode(it)}" },
        )
        // With no parameters the bare route is returned, e.g. (null, null) gives "oauth_callback"
        // with no "?".
        return "oauth_callback" + if (params.isEmpty()) "" else params.joinToString("&", prefix = "?")
    }

    fun otpVerify(phone: String) = "otp_verify/${Uri.encode(phone)}"

    /** Édition du favori [bookmarkId], ou création avec la valeur `new` quand il est absent. */
    fun bookmarkForm(bookmarkId: String? = null) = "bookmark_form/${Uri.encode(bookmarkId ?: "new")}"

    fun verifyEmailPending(email: String) = "verify_email_pending/${Uri.encode(email)}"

    fun verifyEmail(token: String) = "verify_email/${Uri.encode(token)}"

    fun resetPassword(token: String) = "reset_password/${Uri.encode(token)}"

    fun twoFaVerify(method: String) = "2fa_verify/${Uri.encode(method)}"
}
