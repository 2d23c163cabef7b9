package ma.inar.app.ui.screens.reports

/** Incident report categories. */
val REPORT_CATEGORIES: List<String> = listOf(
    "seismic",
    "meteorological",
    "hydrological",
    "fire",
    "public_health",
    "industrial_hazmat",
    "public_safety",
    "infrastructure"
)
