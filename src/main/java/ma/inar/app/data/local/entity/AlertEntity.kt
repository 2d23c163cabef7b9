/*
 * A Room row for one cached alert, keyed by id, with per-language text columns and JSON strings
 * that default to an empty object or array.
 */
package ma.inar.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * expiresAt is a Long compared with the caller's now in AlertDao, where null or 0 means no
 * deadline. issuedAt and updatedAt are strings, so ordering on them is textual.
 */
@Entity(tableName = "alerts")
data class AlertEntity(
    @PrimaryKey val id: String,
    val severity: Int,
    val category: String,
    val status: String,
    val titleAr: String?,
    val titleFr: String?,
    val titleAmz: String?,
    val titleEn: String?,
    val descriptionAr: String?,
    val descriptionFr: String?,
    val descriptionAmz: String?,
    val descriptionEn: String?,
    val instructionsAr: String?,
    val instructionsFr: String?,
    val instructionsAmz: String?,
    val instructionsEn: String?,
    val issuedAt: String?,
    val expiresAt: Long?,
    val updatedAt: String?,
    val agencyName: String,
    val durationType: String?,
    val citizenSeverity: Int?,
    val agencyNamesJson: String = "{}",
    val imagesJson: String = "[]",
    val relevance: String? = null
)
