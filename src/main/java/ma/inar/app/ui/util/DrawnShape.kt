package ma.inar.app.ui.util

import ma.inar.app.data.geo.ParsedZone

/** A parsed zone shape, its optional grade, and whether it came from a band. */
data class DrawnShape(val shape: ParsedZone, val grade: Int?, val fromBand: Boolean)
