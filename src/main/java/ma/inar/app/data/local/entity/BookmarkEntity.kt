/*
 * Room row for a saved location keyed by id; note may be null and timestamps are kept as strings.
 */
package ma.inar.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bookmarks")
data class BookmarkEntity(
    @PrimaryKey val id: String,
    val name: String,
    val note: String?,
    val latitude: Double,
    val longitude: Double,
    val created_at: String,
    val updated_at: String,
)
