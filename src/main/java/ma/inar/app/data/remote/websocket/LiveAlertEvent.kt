package ma.inar.app.data.remote.websocket

/**
 * Message live minimal reçu par le WebSocket.
 *
 * Seul [type] décide si une alerte doit être retirée de l'écran.
 */
data class LiveAlertEvent(
    /** Type d'événement. */
    val type: String,
    /** Identifiant de l'alerte concernée, absent quand le message n'en porte pas. */
    val alertId: String?,
) {
    /** Vrai quand l'alerte est terminée et doit donc être retirée de l'écran. */
    val endsAlert: Boolean
        get() = type in ENDING

    /**
     * Any other type, unknown ones included, leaves the alert on screen; matching is exact and
     * case-sensitive.
     */
    companion object {
        /** Types d'événements qui font sortir une alerte de la liste. */
        private val ENDING = setOf("alert.resolved", "alert.expired")
    }
}
