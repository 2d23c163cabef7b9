/*
 * Immutable band record keyed to a zone id; inland and seaward distances are nullable.
 */
package ma.inar.app.domain.model

data class AlertBand(
    val id: String,
    val featureZoneId: String,
    val inlandKm: Double?,
    val seawardKm: Double?,
    val bufferKm: Double,
    val impact: String,
    val computedGeometry: String?,
    val bandStatus: String,
)
