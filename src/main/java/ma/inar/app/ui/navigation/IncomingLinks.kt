package ma.inar.app.ui.navigation

import javax.inject.Inject
import ma.inar.app.auth.AuthSession

/**
 * Décision d'intégration des liens entrants (OAuth/deep links) au démarrage de l'application.
 */
class IncomingLinks @Inject constructor(
    private val session: AuthSession,
) {
    /**
     * @param rawLink URI du lien entrant.
     * @param launchedFromHistory vrai si le lancement vient de l'historique ; le lien est alors ignoré.
     */
    fun take(
        rawLink: String?,
        launchedFromHistory: Boolean,
    ): IncomingLink? {
        // A null link or a relaunch from history yields no link, before any parsing.
        if (rawLink == null || launchedFromHistory) {
            return null
        }
        val link = DeepLinkParser.parse(rawLink)
        if (link is DeepLink.Unsupported) {
            return null
        }
        if (link is DeepLink.OAuthCallback) {
            // Un retour OAuth sans tentative en cours est rejeté.
            if (session.oauthAttempt() == null) {
                // A callback with no OAuth attempt in progress still returns a link, as Invalid,
                // keeping the raw URI.
                return IncomingLink(DeepLink.Invalid, rawLink)
            }
            // Only an accepted callback marks the session as having received it.
            session.markOAuthCallbackReceived()
        }
        return IncomingLink(link, rawLink)
    }

    /** Reconstruit le lien à partir de la copie brute sauvegardée, sans repasser par la vérification OAuth. */
    fun restore(savedRawLink: String?): IncomingLink? {
        if (savedRawLink == null) {
            return null
        }
        // Unlike take, this skips the history and OAuth attempt checks and never marks the
        // session.
        val link = DeepLinkParser.parse(savedRawLink)
        return if (link is DeepLink.Unsupported) null else IncomingLink(link, savedRawLink)
    }
}
