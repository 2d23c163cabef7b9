package ma.inar.app.ui.navigation

/**
 * Modèle unifié des deep links entrants.
 */
sealed class DeepLink {
    /** Jeton de réinitialisation de mot de passe. */
    data class ResetPassword(val token: String) : DeepLink()

    /** Jeton de vérification d'e-mail. */
    data class VerifyEmail(val token: String) : DeepLink()

    /** Jeton d'invitation à un partage familial. */
    data class FamilyInvitation(val token: String) : DeepLink()

    /** Callback OAuth : porte soit un code, soit une erreur. */
    data class OAuthCallback(val code: String?, val error: String?) : DeepLink()

    /** Lien reconnu mais invalide. */
    data object Invalid : DeepLink()

    /** Lien non pris en charge. */
    data object Unsupported : DeepLink()
}
