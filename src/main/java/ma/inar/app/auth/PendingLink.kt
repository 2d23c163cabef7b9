package ma.inar.app.auth

/**
 * A pending identity link: its [token], the [provider] the user picked,
 * and when it was stored ([storedAtMs]).
 */
data class PendingLink(val token: String, val provider: String, val storedAtMs: Long)
