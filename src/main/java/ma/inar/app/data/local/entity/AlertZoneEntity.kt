/*
 * Room row for one alert zone; AlertWithZones gathers every row whose alertId equals the alert's
 * id.
 */
package ma.inar.app.data.local.entity

import androidx.room.Entity

/**
 * The key is id alone, so zone ids must be unique across all alerts.
 */
@Entity(tableName = "alert_zones", primaryKeys = ["id"])
data class AlertZoneEntity(
    val id: String,
    val alertId: String,
    val zoneType: String,
    val geojson: String,
    val regionCode: String?,
    val radiusMeters: Int?,
    val label: String?,
    val impact: Int?,
    val bandsJson: String,
)
