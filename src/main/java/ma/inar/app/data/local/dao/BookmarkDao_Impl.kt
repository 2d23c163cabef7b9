/*
 * Keeps bookmarks in the bookmarks table for BookmarkDao callers. The init block builds two
 * statement adapters once: insert binds all seven columns and delete binds only the id. Each write
 * runs in its own transaction through performSuspending. getAll returns a Flow that runs its query
 * again whenever the bookmarks table changes. deleteAll clears the table with a plain statement
 * instead of an adapter.
 */
package ma.inar.app.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import ma.inar.app.data.local.entity.BookmarkEntity

/**
 * Room-based implementation of BookmarkDao: one insert adapter, one delete adapter and the
 * bookmark list as a Flow.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class BookmarkDao_Impl(
  __db: RoomDatabase,
) : BookmarkDao {
  private val __db: RoomDatabase

  /**
   * Both insert and insertAll reuse this adapter; OR REPLACE overwrites a row that clashes on a
   * key instead of failing.
   */
  private val __insertAdapterOfBookmarkEntity: EntityInsertAdapter<BookmarkEntity>

  private val __deleteAdapterOfBookmarkEntity: EntityDeleteOrUpdateAdapter<BookmarkEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfBookmarkEntity = object : EntityInsertAdapter<BookmarkEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `bookmarks` (`id`,`name`,`note`,`latitude`,`longitude`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?)"

      // Indices are 1-based and follow the column order of the INSERT; note is the only column
      // that can be bound as NULL.
      protected override fun bind(statement: SQLiteStatement, entity: BookmarkEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpNote)
        }
        statement.bindDouble(4, entity.latitude)
        statement.bindDouble(5, entity.longitude)
        statement.bindText(6, entity.created_at)
        statement.bindText(7, entity.updated_at)
      }
    }
    // Matches on id alone, so the other fields of the passed entity play no part; an unknown id
    // deletes nothing.
    this.__deleteAdapterOfBookmarkEntity = object : EntityDeleteOrUpdateAdapter<BookmarkEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `bookmarks` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BookmarkEntity) {
        statement.bindText(1, entity.id)
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction.
   */
  public override suspend fun insert(bookmark: BookmarkEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBookmarkEntity.insert(_connection, bookmark)
  }

  public override suspend fun delete(bookmark: BookmarkEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfBookmarkEntity.handle(_connection, bookmark)
  }

  /**
   * The whole list goes in one transaction, so a failure part way leaves none of it stored; an
   * empty list writes nothing.
   */
  public override suspend fun insertAll(bookmarks: List<BookmarkEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBookmarkEntity.insert(_connection, bookmarks)
  }

  public override fun getAll(): Flow<List<BookmarkEntity>> {
    // Newest first by created_at, the column that holds the save time.
    val _sql: String = "SELECT * FROM bookmarks ORDER BY created_at DESC"
    // Listens on the bookmarks table, so each insert, delete or deleteAll makes the Flow emit the
    // full list again; an empty table emits an empty list.
    return createFlow(__db, false, arrayOf("bookmarks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up once per run rather than per row, and a missing column
        // throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<BookmarkEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BookmarkEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          // note is nullable in the entity, so a SQL NULL is checked for before the text is read.
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpCreated_at: String
          _tmpCreated_at = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdated_at: String
          _tmpUpdated_at = _stmt.getText(_columnIndexOfUpdatedAt)
          _item = BookmarkEntity(_tmpId,_tmpName,_tmpNote,_tmpLatitude,_tmpLongitude,_tmpCreated_at,_tmpUpdated_at)
          _result.add(_item)
        }
        _result
      } finally {
        // Closes the statement even when a read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM bookmarks"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the DELETE; it yields no rows, so nothing is read back.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column binds as text or a double and needs no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
