/*
 * Pairs a public report with an optional distance in metres, which defaults to null.
 */
package ma.inar.app.ui.screens.reports

import ma.inar.app.data.remote.dto.PublicReportDto

data class NearbyReport(
    val report: PublicReportDto,
    val distanceMetres: Double? = null,
)
