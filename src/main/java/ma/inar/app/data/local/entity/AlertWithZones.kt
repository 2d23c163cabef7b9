package ma.inar.app.data.local.entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Both relations join AlertEntity.id to alertId; an alert with no zones gets an empty list.
 */
data class AlertWithZones(
    @Embedded val alert: AlertEntity,
    @Relation(parentColumn = "id", entityColumn = "alertId")
    val zones: List<AlertZoneEntity>,
    // Nullable so alerts without cached grade content map to null.
    @Relation(parentColumn = "id", entityColumn = "alertId")
    val gradeContent: AlertGradeContentEntity? = null,
)
