/*
 * Caches alerts in Room for display and cleanup. Reads return rows typed AlertWithZones, and
 * active ones are streamed as a Flow. Writes replace whole rows on key conflict. Maintenance
 * queries run against a caller-supplied now: they mark alerts expired, delete them, drop orphaned
 * grade content and cap the table size.
 */
package ma.inar.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import ma.inar.app.data.local.entity.AlertEntity
import ma.inar.app.data.local.entity.AlertGradeContentEntity
import ma.inar.app.data.local.entity.AlertWithZones
import ma.inar.app.data.local.entity.AlertZoneEntity

/** Room DAO for alert caching. */
@Dao
interface AlertDao {

    /**
     * Lower severity numbers come first. updatedAt is a String, so ties are sorted as text. Room
     * re-emits the list whenever the queried tables change.
     */
    @Query("SELECT * FROM alerts WHERE status = 'active' ORDER BY severity ASC, updatedAt DESC")
    fun observeActiveAlerts(): Flow<List<AlertWithZones>>

    @Query("SELECT * FROM alerts WHERE id = :alertId")
    suspend fun getAlertById(alertId: String): AlertWithZones?

    @Query("SELECT * FROM grade_content WHERE alertId = :alertId LIMIT 1")
    suspend fun getGradeContent(alertId: String): AlertGradeContentEntity?

    // OnConflictStrategy.REPLACE deletes and re-inserts an existing row rather than updating it.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAlerts(alerts: List<AlertEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertZones(zones: List<AlertZoneEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertGradeContent(content: AlertGradeContentEntity)

    @Query("DELETE FROM zones WHERE alertId = :alertId")
    suspend fun deleteZonesForAlert(alertId: String)

    /**
     * Only active rows change. A null or 0 expiresAt never counts as past due, so those alerts
     * stay active until resolved or deleted.
     */
    @Query("""
        UPDATE alerts SET
            status = 'expired'
        WHERE status = 'active'
          AND expiresAt IS NOT NULL
          AND expiresAt > 0
          AND expiresAt < :now
    """)
    suspend fun markExpiredByDeadline(now: Long)

    /**
     * Unlike markExpiredByDeadline, this ignores status, so resolved or already-expired rows past
     * their deadline are removed too.
     */
    @Query("DELETE FROM alerts WHERE expiresAt IS NOT NULL AND expiresAt > 0 AND expiresAt < :now")
    suspend fun deleteExpiredAlerts(now: Long)

    /**
     * Call this after any alert deletion; grade content is otherwise left behind for ids no longer
     * in alerts.
     */
    @Query("""
        DELETE FROM grade_content WHERE alertId NOT IN (
            SELECT id FROM alerts
        )
    """)
    suspend fun deleteOrphanGradeContent()

    /**
     * An until_resolved alert is shown whatever its expiresAt. For any other type, a null
     * expiresAt fails the comparison, so the row is excluded.
     */
    @Query("SELECT id AS alertId, imagesJson FROM alerts WHERE status = 'active' AND (durationType = 'until_resolved' OR expiresAt > :now)")
    suspend fun getShownImages(now: Long): List<AlertImagesRow>
    
    /**
     * Non-active rows are kept whatever keepIds holds.
     */
    @Query("DELETE FROM alerts WHERE status = 'active' AND id NOT IN (:keepIds)")
    suspend fun deleteActiveAlertsNotIn(keepIds: List<String>)

    @Query("DELETE FROM alerts WHERE status = 'active'")
    suspend fun deleteAllActiveAlerts()

    /**
     * A resolved row leaves observeActiveAlerts but stays until deleted or pruned.
     */
    @Query("UPDATE alerts SET status = 'resolved' WHERE id = :alertId")
    suspend fun markResolved(alertId: String)

    // Keeps only the `limit` most recently issued alerts to cap Room size.
    @Query("DELETE FROM alerts WHERE id NOT IN (SELECT id FROM alerts ORDER BY issuedAt DESC LIMIT :limit)")
    suspend fun deleteOldestBeyondLimit(limit: Int = 50)
}
