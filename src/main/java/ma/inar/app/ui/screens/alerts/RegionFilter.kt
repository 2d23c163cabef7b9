package ma.inar.app.ui.screens.alerts

/** A region chip of the feed: the region's code and its display name. */
data class RegionFilter(val code: String, val name: String)
