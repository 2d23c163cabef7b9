package ma.inar.app.ui.screens.auth

import ma.inar.app.data.remote.dto.ProofRequest

/** The credential the user presented to step up or attach, as typed. */
data class IdentityProof(
    val password: String = "",
    val code: String = "",
) {
    /** True when neither a password nor a (non-blank) code was entered. */
    val isEmpty: Boolean get() = password.isEmpty() && code.isBlank()

    /** Which proof [toRequest] sends: the password whenever one was typed. */
    val method: ProofMethod get() = if (password.isNotEmpty()) ProofMethod.PASSWORD else ProofMethod.CODE

    /**
     * The proof actually sent: only one of the two fields is filled, the
     * password taking precedence over the code.
     */
    fun toRequest(): ProofRequest = when {
        // A password is checked with isNotEmpty, so even a whitespace-only password wins over a
        // code.
        password.isNotEmpty() -> ProofRequest(currentPassword = password)
        code.isNotBlank() -> ProofRequest(code = IdentityProof.normalizeCode(code))
        else -> ProofRequest()
    }

    companion object {
        val NONE = IdentityProof()

        /** The code in canonical form: an authenticator code as its digits,
         *  anything else upper-cased and grouped by four (4-4-4).
         *  Strips everything but letters and digits, so paste whitespace and
         *  the group separators normalize like hand-typed input. */
        fun normalizeCode(raw: String): String {
            val clean = raw.lettersAndDigits()
            // "abcd efgh-ijkl" becomes "ABCD-EFGH-IJKL". Ten characters leave a short last group:
            // "ABCD-EFGH-IJ".
            return if (clean.isTotp()) clean else clean.chunked(BACKUP_GROUP).joinToString("-")
        }

        /** The submit gate — an authenticator code (6 digits) or a
         *  complete 12-char backup code. */
        fun isCompleteCode(raw: String): Boolean {
            val clean = raw.lettersAndDigits()
            // The length counts only letters and digits, so the 14-character "ABCD-EFGH-IJKL"
            // passes.
            return clean.isTotp() || clean.length == BACKUP_LENGTH
        }

        // Any decimal digit is folded to its ASCII form; Latin letters are upper-cased.
        private fun String.lettersAndDigits() =
            mapNotNull { char ->
                when {
                    // Non-ASCII decimal digits fold to ASCII, e.g. '٣' becomes '3'. Values outside
                    // 0..9 are dropped.
                    char.isDigit() -> Character.getNumericValue(char).takeIf { it in 0..9 }?.digitToChar()
                    // Non-Latin letters fall through to null and are dropped.
                    char in 'a'..'z' -> char.uppercaseChar()
                    char in 'A'..'Z' -> char.uppercaseChar()
                    else -> null
                }
            }.joinToString("")

        /**
         * Six letters are not a TOTP code, so normalizeCode groups them as "ABCD-EF".
         */
        private fun String.isTotp() = length == TOTP_LENGTH && all { it in '0'..'9' }

        private const val TOTP_LENGTH = 6

        private const val BACKUP_LENGTH = 12

        private const val BACKUP_GROUP = 4
    }
}
