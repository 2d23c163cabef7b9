/*
 * Turns API failures from family operations into enum values, each carrying a string resource to
 * show the user. Callers pass the from functions an operation-specific code map; an HTTP error
 * code is looked up there first, then in a shared table, and otherwise falls back on the status.
 */
package ma.inar.app.ui.screens.family

import androidx.annotation.StringRes
import ma.inar.app.R
import ma.inar.app.data.remote.ApiFailure

/** Family feature failures, each with a user-facing message. */
enum class FamilyError(@StringRes val messageRes: Int) {
    NETWORK(R.string.auth_network_error),
    UNEXPECTED(R.string.auth_error_generic),
    RATE_LIMITED(R.string.auth_rate_limited),

    INVALID_PHONE(R.string.family_error_invalid_phone),
    INVALID_NAME(R.string.family_error_invalid_name),

    DUPLICATE_CONTACT(R.string.family_error_duplicate),
    SELF_INVITE(R.string.family_error_self_invite),
    /**
     * Reached from the server code LIMIT_EXCEEDED.
     */
    GROUP_FULL(R.string.family_error_group_full),

    CONTACT_NOT_FOUND(R.string.family_error_not_found),

    TOO_MANY_CONTACTS(R.string.family_error_too_many_contacts),

    /**
     * Both NOT_FOUND and BAD_REQUEST map here when accepting.
     */
    INVITATION_NOT_VALID(R.string.invitation_not_valid_detail),
    ;

    companion object {
        /** Fallback codes, checked after the operation-specific ones. */
        private val COMMON = mapOf(
            "INVALID_PHONE" to INVALID_PHONE,
            "INVALID_NAME" to INVALID_NAME,
            "DUPLICATE_CONTACT" to DUPLICATE_CONTACT,
            "SELF_INVITE" to SELF_INVITE,
            "LIMIT_EXCEEDED" to GROUP_FULL,
            "MAX_CONTACTS_EXCEEDED" to TOO_MANY_CONTACTS,
            "RATE_LIMIT_EXCEEDED" to RATE_LIMITED,
        )

        /** Codes specific to contact operations. */
        val CONTACT_CODES = mapOf("NOT_FOUND" to CONTACT_NOT_FOUND)

        /** Codes specific to accepting an invitation. */
        val ACCEPT_CODES = mapOf(
            "NOT_FOUND" to INVITATION_NOT_VALID,
            "BAD_REQUEST" to INVITATION_NOT_VALID,
        )

        /**
         * Network and unexpected failures map directly. For HTTP, code NOT_FOUND with ACCEPT_CODES
         * gives INVITATION_NOT_VALID; an unknown code with status 429 gives RATE_LIMITED, and any
         * other unknown code gives UNEXPECTED.
         */
        fun from(
            failure: ApiFailure,
            codes: Map<String, FamilyError> = emptyMap(),
        ): FamilyError = when (failure) {
            is ApiFailure.Network -> NETWORK
            is ApiFailure.Unexpected -> UNEXPECTED
            is ApiFailure.Http -> codes[failure.code]
                ?: COMMON[failure.code]
                ?: if (failure.status == 429) RATE_LIMITED else UNEXPECTED
        }

        /**
         * Converts the throwable with ApiFailure.from first, so callers can pass a caught
         * exception.
         */
        fun from(
            throwable: Throwable,
            codes: Map<String, FamilyError> = emptyMap(),
        ): FamilyError = from(ApiFailure.from(throwable), codes)
    }
}
