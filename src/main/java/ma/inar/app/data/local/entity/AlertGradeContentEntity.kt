package ma.inar.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by alertId, so each alert holds at most one cached grade-content row.
 */
@Entity(tableName = "alert_grade_content")
data class AlertGradeContentEntity(
    @PrimaryKey val alertId: String,
    val alertUpdatedAt: String,
    val contentJson: String,
    // Band map stored as a single JSON blob alongside the content.
    val bandsJson: String = "{}",
)
