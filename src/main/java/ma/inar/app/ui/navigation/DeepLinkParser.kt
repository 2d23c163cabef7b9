/*
 * Turns a link string into a DeepLink. parse rejects blank, malformed or opaque URIs, lowercases
 * scheme and host, trims trailing slashes from the path, decodes the query through parseQuery,
 * then matches against four routes. A matched route with missing or blank parameters yields
 * Invalid, and anything unmatched yields Unsupported.
 */
package ma.inar.app.ui.navigation

import java.net.URI
import java.net.URLDecoder
import java.util.Locale

/**
 * Parses raw `inar://` and `https://app.example/…` URLs into [DeepLink] values.
 */
object DeepLinkParser {
    private const val APP_SCHEME = "inar"
    private const val WEB_HOST = "app.example"

    fun parse(link: String?): DeepLink {
        if (link.isNullOrBlank()) return DeepLink.Unsupported
        val uri =
            try {
                URI(link)
            } catch (_: Exception) {
                return DeepLink.Unsupported
            }
        // Opaque URIs have no host or path to match, so they are rejected before routing.
        if (uri.isOpaque) return DeepLink.Unsupported

        val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return DeepLink.Unsupported
        val host = uri.host?.lowercase(Locale.ROOT).orEmpty()
        // Trimming lets "/auth/verify-email/" match the same route as "/auth/verify-email".
        val path = uri.path.orEmpty().trimEnd('/')
        val query = parseQuery(uri.rawQuery)

        return when {
            scheme == "https" && host == WEB_HOST && path == "/auth/verify-email" ->
                query.value("token")?.let(DeepLink::VerifyEmail) ?: DeepLink.Invalid

            scheme == "https" && host == WEB_HOST && path == "/auth/password-reset" ->
                query.value("token")?.let(DeepLink::ResetPassword) ?: DeepLink.Invalid

            scheme == APP_SCHEME && host == "auth" && path == "/callback" -> {
                val code = query.value("code")
                val error = query.value("error")
                // Either code or error alone is enough to build the callback.
                if (code == null && error == null) {
                    DeepLink.Invalid
                } else {
                    DeepLink.OAuthCallback(code, error)
                }
            }

            scheme == APP_SCHEME && host == "family" && (path == "/accept" || path.startsWith("/accept/")) -> {
                // The query token wins. Otherwise the path tail is used, so "/accept/abc" gives
                // "abc", while a bare "/accept" gives null and so Invalid.
                val token = query.value("token") ?: path.removePrefix("/accept").trim('/').ifBlank { null }
                token?.let(DeepLink::FamilyInvitation) ?: DeepLink.Invalid
            }

            else -> DeepLink.Unsupported
        }
    }

    /**
     * Blank values count as absent, so "token=" leads to Invalid.
     */
    private fun Map<String, String>.value(name: String): String? = this[name]?.takeIf { it.isNotBlank() }

    private fun parseQuery(rawQuery: String?): Map<String, String> {
        if (rawQuery.isNullOrEmpty()) return emptyMap()
        val out = LinkedHashMap<String, String>()
        for (pair in rawQuery.split('&')) {
            if (pair.isEmpty()) continue
            val name = pair.substringBefore('=')
            val value = pair.substringAfter('=', missingDelimiterValue = "")
            try {
                // putIfAbsent keeps the first repeated name, so "token=a&token=b" keeps "a".
                out.putIfAbsent(
                    URLDecoder.decode(name, "UTF-8"),
                    URLDecoder.decode(value, "UTF-8"),
                )
            } catch (_: IllegalArgumentException) {
                // skip malformed pairs
            }
        }
        return out
    }
}
