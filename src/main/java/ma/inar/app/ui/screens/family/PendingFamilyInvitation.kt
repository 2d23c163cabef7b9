package ma.inar.app.ui.screens.family

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps a family-invitation token in memory until it is taken.
 */
@Singleton
class PendingFamilyInvitation @Inject constructor() {

    @Volatile
    private var token: String? = null

    fun keep(token: String) { this.token = token }

    /** Reads and clears the kept token. */
    fun take(): String? = synchronized(this) {
        // Read and clear share one lock, so of two concurrent callers only one gets the token.
        val current = token
        token = null
        current
    }

    companion object {
        private val TOKEN_PARAM = Regex("[?&]token=([A-Za-z0-9_-]+)")
        private val BARE_TOKEN = Regex("^[A-Za-z0-9_-]{16,128}$")

        /**
         * Extracts a token from pasted text:
         *
         * - the `token` query parameter of a link, when present
         * - otherwise the whole text, if it is a bare token
         */
        fun tokenIn(pasted: String): String? {
            val trimmed = pasted.trim()
            // A link's parameter wins and has no length bound; "?token=ab-c&x=1" yields "ab-c".
            TOKEN_PARAM.find(trimmed)?.let { return it.groupValues[1] }
            return trimmed.takeIf { BARE_TOKEN.matches(it) }
        }
    }
}
