/*
 * Immutable incident report holding category, description, coordinates, status, photo URLs and
 * creation time.
 */
package ma.inar.app.domain.model

data class IncidentReport(
    val id: String,
    val category: String,
    val description: String,
    val latitude: Double,
    val longitude: Double,
    val status: String,
    val photoUrls: List<String>,
    val createdAt: String,
)
