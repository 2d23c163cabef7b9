/*
 * Immutable state for the nearby reports screen, holding paged reports, a loading flag, an error,
 * a category filter, a search radius and a location flag.
 */
package ma.inar.app.ui.screens.reports

data class NearbyReportsUiState(
    val reports: List<NearbyReport> = emptyList(),
    val isLoading: Boolean = false,
    val error: NearbyReportsError? = null,
    val page: Int = 1,
    val hasMore: Boolean = false,
    val selectedCategory: String? = null,
    val radiusKm: Double = DEFAULT_RADIUS_KM,
    val hasLocation: Boolean = true,
) {
    /**
     * Recomputed on every read: with no category selected it returns every report, otherwise only
     * reports whose category exactly equals selectedCategory (case-sensitive String equality).
     */
    val visibleReports: List<NearbyReport>
        get() = if (selectedCategory == null) {
            reports
        } else {
            reports.filter { it.report.category == selectedCategory }
        }

    companion object {
        const val DEFAULT_RADIUS_KM = 10.0
    }
}
