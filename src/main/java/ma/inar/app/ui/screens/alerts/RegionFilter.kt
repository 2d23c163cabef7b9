package ma.inar.app.ui.screens.alerts

/** One chip of the feed's region row: a region code and the name shown for it. */
data class RegionFilter(
    val code: String,
    val name: String,
)
