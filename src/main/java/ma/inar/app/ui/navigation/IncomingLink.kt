package ma.inar.app.ui.navigation

/** Une deep link brute et la [DeepLink] résolue. */
data class IncomingLink(
    val link: DeepLink,
    val raw: String,
)
