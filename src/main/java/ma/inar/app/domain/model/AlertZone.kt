package ma.inar.app.domain.model

/** A typed zone belonging to an alert. */
data class AlertZone(
    val id: String,
    val alertId: String,
    val zoneType: String,
    val geojson: String,
    val regionCode: String?,
    val radiusMeters: Int?,
    val label: String?,
    val impact: Int?,
    val bands: List<AlertBand>,
)
