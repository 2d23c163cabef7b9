/*
 * Turns a data-layer ApiFailure into a localized message resource id for the auth screens. Network
 * and unexpected failures map straight to their entries. HTTP failures are resolved by their
 * machine code, first in a map the caller supplies, then in the shared COMMON table, and finally
 * by HTTP status. Many server codes collapse onto one entry, so there are fewer entries than
 * codes. OAuth redirect errors carry only an error string and use a separate fixed mapping.
 */
package ma.inar.app.auth

import ma.inar.app.R
import ma.inar.app.data.remote.ApiFailure

/**
 * Data-layer outcome → a localized message id, resolved from the server's
 * machine `code`, defaulting to a generic string for any code we haven't
 * enumerated.
 */
enum class AuthError(val messageRes: Int) {
    NETWORK(R.string.auth_network_error),
    UNEXPECTED(R.string.auth_error_generic),
    /**
     * Reached only as a fallback, when an HTTP failure's code is in neither map and its status is
     * 429. An unknown code with 429 gives this entry, but "OTP_RATE_LIMITED" with 429 gives
     * SEND_LIMIT because the code lookups run first.
     */
    RATE_LIMITED(R.string.auth_rate_limited),

    // Credentials / account state
    INVALID_CREDENTIALS(R.string.auth_invalid_credentials),
    EMAIL_UNVERIFIED(R.string.auth_verify_email_pending),
    ACCOUNT_DISABLED(R.string.auth_account_disabled),
    ACCOUNT_LOCKED(R.string.auth_locked),
    /**
     * Both "UNAUTHORIZED" and "SESSION_REVOKED" land here.
     */
    SESSION_ENDED(R.string.auth_signed_out_reason),
    METHOD_DISABLED(R.string.auth_method_disabled),

    // Email registration / password change
    INVALID_EMAIL(R.string.auth_invalid_email),
    EMAIL_EXISTS(R.string.auth_email_exists),
    /**
     * Not keyed in COMMON, so from() returns it only through a caller's codes map.
     */
    PASSWORDS_MISMATCH(R.string.auth_passwords_mismatch),
    PASSWORD_BREACHED(R.string.auth_password_breached),
    /**
     * COMMON maps the generic "VALIDATION_ERROR" here, so every validation failure reads as a
     * password-policy message unless the caller's codes override it.
     */
    PASSWORD_POLICY(R.string.auth_password_policy),
    PASSWORD_REUSED(R.string.auth_password_reused),
    PASSWORD_INCORRECT(R.string.auth_current_password_incorrect),

    // Phone OTP
    INVALID_PHONE(R.string.invalid_phone),
    SMS_UNAVAILABLE(R.string.auth_sms_unavailable),
    SEND_LIMIT(R.string.auth_send_limit),
    /**
     * Target of four codes: INVALID_OTP, INVALID_CODE, TOTP_INVALID and INVALID_TOTP_CODE.
     */
    INVALID_CODE(R.string.auth_invalid_code),
    CODE_EXPIRED(R.string.auth_code_expired),
    CODE_ALREADY_USED(R.string.auth_code_already_used),
    TOO_MANY_ATTEMPTS(R.string.auth_too_many_attempts),

    // Two-factor challenge (TOTP / backup / email / phone)
    SECOND_FACTOR_EXPIRED(R.string.auth_2fa_session_expired),
    INVALID_BACKUP_CODE(R.string.auth_invalid_backup_code),
    NO_VERIFIED_PHONE(R.string.auth_no_verified_phone),
    // The method isn't available (not verified / not allowed) — never the raw code.
    EMAIL_NOT_VERIFIED_FOR_CODE(R.string.auth_2fa_email_not_verified),
    PHONE_NOT_VERIFIED_FOR_CODE(R.string.auth_2fa_phone_not_verified),
    /**
     * Shared by INVALID_MFA_METHOD, MFA_METHOD_MISMATCH and TOTP_ONLY_FOR_AGENCY.
     */
    METHOD_NOT_ALLOWED(R.string.auth_2fa_method_not_allowed),

    // TOTP enroll / confirm / sensitive actions
    TOTP_SETUP_EXPIRED(R.string.auth_totp_setup_expired),
    TOTP_NOT_ENROLLED(R.string.auth_totp_not_enrolled),
    SECOND_FACTOR_SEND_LIMIT(R.string.auth_2fa_send_limit),
    PROOF_REQUIRED(R.string.auth_proof_required),
    REAUTH_REQUIRED(R.string.auth_reauth_required),
    VERIFICATION_PASSWORD_WRONG(R.string.auth_verify_password_wrong),

    // Email verify / reset (link-based)
    LINK_EXPIRED(R.string.auth_link_expired),
    /**
     * Fed by VERIFICATION_USED and shown with the already-verified string.
     */
    LINK_ALREADY_USED(R.string.auth_email_already_verified),
    /**
     * COMMON sends RESET_TOKEN_INVALID to LINK_EXPIRED, not here, so this entry comes only from a
     * caller's codes map.
     */
    LINK_INVALID(R.string.auth_link_invalid),

    // OAuth
    OAUTH_FAILED(R.string.auth_oauth_failed),
    OAUTH_CANCELLED(R.string.auth_oauth_cancelled),
    OAUTH_UNAVAILABLE(R.string.auth_oauth_unavailable),
    /**
     * Neither from() nor fromOAuthErrorCode() returns this entry.
     */
    NO_BROWSER(R.string.auth_no_browser),

    // Linking / lifecycle
    PHONE_ALREADY_ATTACHED(R.string.auth_phone_already_attached),
    PHONE_IN_USE(R.string.auth_phone_in_use),
    MERGE_NOT_ALLOWED(R.string.auth_phone_merge_not_allowed),
    LAST_METHOD(R.string.auth_last_method),
    PHONE_USED_FOR_2FA(R.string.auth_phone_used_for_2fa),
    /**
     * CREDENTIAL_NOT_FOUND and SESSION_NOT_FOUND both map here. The semicolon ends the entry list
     * so the companion can follow.
     */
    NOT_FOUND(R.string.auth_not_found);

    /**
     * from() tries codes[failure.code], then COMMON, then the status. An HTTP failure with code
     * "INVALID_OTP" and empty codes gives INVALID_CODE. The same failure with codes =
     * mapOf("INVALID_OTP" to CODE_EXPIRED) gives CODE_EXPIRED, and an unlisted code with status
     * 500 gives UNEXPECTED. fromOAuthErrorCode() treats null and any unlisted string as
     * OAUTH_FAILED.
     */
    companion object {
        /**
         * Keys must match server codes exactly, case included. The table is private, so codes for
         * a single screen go in through from()'s codes parameter, which wins over any entry here.
         */
        private val COMMON = mapOf(
            "INVALID_CREDENTIALS" to INVALID_CREDENTIALS,
            "EMAIL_UNVERIFIED" to EMAIL_UNVERIFIED,
            "ACCOUNT_DISABLED" to ACCOUNT_DISABLED,
            "ACCOUNT_LOCKED" to ACCOUNT_LOCKED,
            "UNAUTHORIZED" to SESSION_ENDED,
            "SESSION_REVOKED" to SESSION_ENDED,
            "EMAIL_ALREADY_REGISTERED" to EMAIL_EXISTS,
            "PASSWORD_BREACHED" to PASSWORD_BREACHED,
            "PASSWORD_REUSED" to PASSWORD_REUSED,
            "INVALID_PASSWORD" to PASSWORD_INCORRECT,
            "VALIDATION_ERROR" to PASSWORD_POLICY,
            "AUTH_METHOD_DISABLED" to METHOD_DISABLED,
            "INVALID_PHONE_NUMBER" to INVALID_PHONE,
            "OTP_RATE_LIMITED" to SEND_LIMIT,
            "SMS_SEND_LIMIT_EXCEEDED" to SEND_LIMIT,
            "INVALID_OTP" to INVALID_CODE,
            "INVALID_CODE" to INVALID_CODE,
            "TOTP_INVALID" to INVALID_CODE,
            "INVALID_TOTP_CODE" to INVALID_CODE,
            "OTP_EXPIRED" to CODE_EXPIRED,
            "OTP_ALREADY_USED" to CODE_ALREADY_USED,
            "OTP_VERIFICATION_LOCKED" to TOO_MANY_ATTEMPTS,
            "TOO_MANY_ATTEMPTS" to TOO_MANY_ATTEMPTS,
            "PARTIAL_TOKEN_EXPIRED" to SECOND_FACTOR_EXPIRED,
            "INVALID_BACKUP_CODE" to INVALID_BACKUP_CODE,
            "NO_VERIFIED_PHONE" to NO_VERIFIED_PHONE,
            // A 2FA method isn't available for this account -> a clear message,
            // never the raw backend code.
            "EMAIL_NOT_VERIFIED" to EMAIL_NOT_VERIFIED_FOR_CODE,
            "PHONE_NOT_VERIFIED" to PHONE_NOT_VERIFIED_FOR_CODE,
            "INVALID_MFA_METHOD" to METHOD_NOT_ALLOWED,
            "MFA_METHOD_MISMATCH" to METHOD_NOT_ALLOWED,
            "PROOF_REQUIRED" to PROOF_REQUIRED,
            "REAUTH_REQUIRED" to REAUTH_REQUIRED,
            "TOTP_ONLY_FOR_AGENCY" to METHOD_NOT_ALLOWED,
            "TOTP_SETUP_EXPIRED" to TOTP_SETUP_EXPIRED,
            "TOTP_NOT_ENROLLED" to TOTP_NOT_ENROLLED,
            "VERIFICATION_EXPIRED" to LINK_EXPIRED,
            "VERIFICATION_USED" to LINK_ALREADY_USED,
            "RESET_TOKEN_INVALID" to LINK_EXPIRED,
            "OAUTH_CODE_INVALID" to OAUTH_FAILED,
            "OAUTH_STATE_INVALID" to OAUTH_FAILED,
            "PROVIDER_ERROR" to OAUTH_FAILED,
            "INVALID_REQUEST" to OAUTH_FAILED,
            "ACCESS_DENIED" to OAUTH_CANCELLED,
            "PROVIDER_UNAVAILABLE" to OAUTH_UNAVAILABLE,
            "PHONE_ALREADY_ATTACHED" to PHONE_ALREADY_ATTACHED,
            "PHONE_IN_USE" to PHONE_IN_USE,
            "MERGE_NOT_ALLOWED" to MERGE_NOT_ALLOWED,
            "LAST_AUTH_METHOD" to LAST_METHOD,
            "PHONE_USED_FOR_2FA" to PHONE_USED_FOR_2FA,
            "CREDENTIAL_NOT_FOUND" to NOT_FOUND,
            "SESSION_NOT_FOUND" to NOT_FOUND,
        )

        /**
         * Resolve [failure] to a friendly error via its machine `code`; [codes]
         * take precedence over the common mapping.
         */
        fun from(failure: ApiFailure, codes: Map<String, AuthError> = emptyMap()): AuthError = when (failure) {
            is ApiFailure.Network -> NETWORK
            is ApiFailure.Unexpected -> UNEXPECTED
            is ApiFailure.Http -> codes[failure.code]
                ?: COMMON[failure.code]
                ?: if (failure.status == 429) RATE_LIMITED else UNEXPECTED
        }

        /**
         * OAuth callback `error` (redirect query, no `code`). Per-cause, not a
         * blanket "unavailable": a provider outage, a cancel and an account
         * state each get their own message.
         */
        fun fromOAuthErrorCode(code: String?): AuthError = when (code) {
            "PROVIDER_UNAVAILABLE" -> OAUTH_UNAVAILABLE
            "ACCOUNT_DISABLED" -> ACCOUNT_DISABLED
            "ACCESS_DENIED" -> OAUTH_CANCELLED
            else -> OAUTH_FAILED // PROVIDER_ERROR, INVALID_REQUEST, anything unknown
        }
    }
}
