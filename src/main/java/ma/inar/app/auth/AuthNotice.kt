package ma.inar.app.auth

import androidx.annotation.StringRes

import ma.inar.app.R

/**
 * A one-shot notice the UI shows once. Consumed after being rendered.
 */
enum class AuthNotice(@StringRes val messageRes: Int) {
    /** The email address was verified. */
    EMAIL_VERIFIED(R.string.auth_notice_email_verified),

    /** A phone number was attached to the account. */
    PHONE_ADDED(R.string.auth_phone_attached),

    /** A social provider was linked to the current account. */
    ACCOUNT_LINKED(R.string.auth_notice_account_linked),

    /** The link was valid but has expired. */
    LINK_EXPIRED(R.string.auth_notice_link_expired),

    /** Following the link failed. */
    LINK_FAILED(R.string.auth_notice_link_failed),

    /** The citizen signed in with a recovery backup code instead of their authenticator. */
    BACKUP_CODE_USED(R.string.auth_notice_backup_code_used),

    /** After recovery, the citizen is asked to set up two-factor authentication again. */
    RECOVERY_REENROLL(R.string.auth_notice_recovery_reenroll),

    /** The password was reset; the citizen signs in with the new password. */
    PASSWORD_RESET(R.string.auth_notice_password_reset),

    /** The link is malformed or unknown. */
    LINK_NOT_VALID(R.string.auth_notice_link_not_valid);
}
