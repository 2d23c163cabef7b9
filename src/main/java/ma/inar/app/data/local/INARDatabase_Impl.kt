/*
 * Implements the Room database for alerts, their zones, per-alert grade content and bookmarks.
 * Room's runtime calls createOpenDelegate to get hooks that create, drop, open and validate the
 * four tables. Room also calls createInvalidationTracker and the converter and migration lookups.
 * The same four table names appear in the CREATE statements, the drop list, the validation blocks,
 * the tracker and the clear call, so a table added or renamed must change in all of them. DAOs are
 * built lazily over this instance and reused.
 */
package ma.inar.app.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass
import ma.inar.app.data.local.dao.AlertDao
import ma.inar.app.data.local.dao.AlertDao_Impl
import ma.inar.app.data.local.dao.BookmarkDao
import ma.inar.app.data.local.dao.BookmarkDao_Impl

/**
 * Concrete subclass that Room instantiates for INARDatabase; every override here is called by
 * Room's runtime rather than by app code.
 */
@Suppress(names = ["CLASS_NAME_INCORRECT", "FUNCTION_NAME_INCORRECT_CASE", "PROPERTY_NAME_INCORRECT_CASE", "NAME_SHADOWING", "LocalVariableName", "RedundantVisibilityModifier", "UNUSED_ANONYMOUS_PARAMETER", "SpellCheckingInspection", "LocalVariableName", "USELESS_CAST", "REMOVAL"])
internal class INARDatabase_Impl : INARDatabase() {
  /**
   * Built on the first alertDao() call, with this database as its backing store; Kotlin's default
   * synchronized lazy gives one shared instance even if two threads ask at once.
   */
  private val _alertDao: Lazy<AlertDao> = lazy {
    AlertDao_Impl(this)
  }

  /**
   * Same lazy, single-instance pattern as the alert DAO, created on the first bookmarkDao() call.
   */
  private val _bookmarkDao: Lazy<BookmarkDao> = lazy {
    BookmarkDao_Impl(this)
  }

  /**
   * Version 7 is the schema version, and the first string is the identity written into
   * room_master_table when the tables are created, which Room compares on later opens to tell
   * whether the stored schema matches this code.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7, "ffc68dea7621780fc08a43ed3c8d4fd8", "8ad068d8657d6f4ee104c68385757076") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Title, description and instructions each come in four nullable variants keyed by suffix.
        // The two JSON columns default to '{}' and '[]' so an insert that leaves them out still
        // satisfies NOT NULL. expires_at is stored as INTEGER while issued_at and updated_at are
        // TEXT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `alerts` (`id` TEXT NOT NULL, `severity` INTEGER NOT NULL, `category` TEXT NOT NULL, `status` TEXT NOT NULL, `title_ar` TEXT, `title_fr` TEXT, `title_amz` TEXT, `title_en` TEXT, `description_ar` TEXT, `description_fr` TEXT, `description_amz` TEXT, `description_en` TEXT, `instructions_ar` TEXT, `instructions_fr` TEXT, `instructions_amz` TEXT, `instructions_en` TEXT, `issued_at` TEXT, `expires_at` INTEGER, `updated_at` TEXT, `agency_name` TEXT NOT NULL, `duration_type` TEXT, `citizen_severity` INTEGER, `agency_names_json` TEXT NOT NULL DEFAULT '{}', `images_json` TEXT NOT NULL DEFAULT '[]', `relevance` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `alert_zones` (`id` TEXT NOT NULL, `alert_id` TEXT NOT NULL, `zone_type` TEXT NOT NULL, `geojson` TEXT NOT NULL, `region_code` TEXT, `radius_meters` INTEGER, `label` TEXT, `impact` INTEGER, `bands_json` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`alert_id`) REFERENCES `alerts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Index on the foreign key column so lookups of one alert's zones and cascade deletes do
        // not scan the whole zone table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_alert_zones_alert_id` ON `alert_zones` (`alert_id`)")
        // Keyed by alert_id alone, so each alert has at most one row. With no foreign key to
        // alerts, these rows stay behind when an alert is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `alert_grade_content` (`alert_id` TEXT NOT NULL, `alert_updated_at` TEXT NOT NULL, `content_json` TEXT NOT NULL, `bands_json` TEXT NOT NULL DEFAULT '{}', PRIMARY KEY(`alert_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `note` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Single-row bookkeeping table: id is always 42 and INSERT OR REPLACE overwrites that row
        // instead of adding another.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ffc68dea7621780fc08a43ed3c8d4fd8')")
      }

      // Removes only the four entity tables and leaves room_master_table in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `alerts`")
        connection.execSQL("DROP TABLE IF EXISTS `alert_zones`")
        connection.execSQL("DROP TABLE IF EXISTS `alert_grade_content`")
        connection.execSQL("DROP TABLE IF EXISTS `bookmarks`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // SQLite keeps foreign key enforcement per connection and off by default, so it must be
      // switched on at every open for the cascade on alert_zones to run. The invalidation tracker
      // is then set up on this same connection.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // Clears Room's FTS sync triggers before migrations run; none of the four tables here is
      // declared as an FTS table.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table and compares it with what read() loads from
      // the live database, table by table in a fixed order. It returns at the first mismatch with
      // a message naming the table, its entity class and the Expected and Found descriptions, so
      // later tables go unchecked. For example, a database whose alerts table lacks relevance
      // fails here on alerts, and bookmarks is never compared.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsAlerts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, not-null flag, primary-key position (1 for the
        // single key column, 0 otherwise) and default value.
        _columnsAlerts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("severity", TableInfo.Column("severity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("title_ar", TableInfo.Column("title_ar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("title_fr", TableInfo.Column("title_fr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("title_amz", TableInfo.Column("title_amz", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("title_en", TableInfo.Column("title_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("description_ar", TableInfo.Column("description_ar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("description_fr", TableInfo.Column("description_fr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("description_amz", TableInfo.Column("description_amz", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("description_en", TableInfo.Column("description_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("instructions_ar", TableInfo.Column("instructions_ar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("instructions_fr", TableInfo.Column("instructions_fr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("instructions_amz", TableInfo.Column("instructions_amz", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("instructions_en", TableInfo.Column("instructions_en", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("issued_at", TableInfo.Column("issued_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("expires_at", TableInfo.Column("expires_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("updated_at", TableInfo.Column("updated_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("agency_name", TableInfo.Column("agency_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("duration_type", TableInfo.Column("duration_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("citizen_severity", TableInfo.Column("citizen_severity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The default is the SQL literal including its quotes, exactly as in the CREATE statement,
        // because it is part of the comparison.
        _columnsAlerts.put("agency_names_json", TableInfo.Column("agency_names_json", "TEXT", true, 0, "'{}'", TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("images_json", TableInfo.Column("images_json", "TEXT", true, 0, "'[]'", TableInfo.CREATED_FROM_ENTITY))
        _columnsAlerts.put("relevance", TableInfo.Column("relevance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAlerts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAlerts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAlerts: TableInfo = TableInfo("alerts", _columnsAlerts, _foreignKeysAlerts, _indicesAlerts)
        val _existingAlerts: TableInfo = read(connection, "alerts")
        // A mismatch in any one of name, columns, foreign keys or indices fails the whole table.
        if (!_infoAlerts.equals(_existingAlerts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |alerts(ma.inar.app.data.local.entity.AlertEntity).
              | Expected:
              |${_infoAlerts}
              | Found:
              |${_existingAlerts}
              """.trimMargin())
        }
        val _columnsAlertZones: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAlertZones.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlertZones.put("alert_id", TableInfo.Column("alert_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlertZones.put("zone_type", TableInfo.Column("zone_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlertZones.put("geojson", TableInfo.Column("geojson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlertZones.put("region_code", TableInfo.Column("region_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlertZones.put("radius_meters", TableInfo.Column("radius_meters", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlertZones.put("label", TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlertZones.put("impact", TableInfo.Column("impact", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlertZones.put("bands_json", TableInfo.Column("bands_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAlertZones: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Arguments are parent table, ON DELETE action, ON UPDATE action, child columns and parent
        // columns, mirroring the REFERENCES clause in the CREATE statement.
        _foreignKeysAlertZones.add(TableInfo.ForeignKey("alerts", "CASCADE", "NO ACTION", listOf("alert_id"), listOf("id")))
        val _indicesAlertZones: MutableSet<TableInfo.Index> = mutableSetOf()
        // Non-unique, ascending, single-column index matching the CREATE INDEX statement.
        _indicesAlertZones.add(TableInfo.Index("index_alert_zones_alert_id", false, listOf("alert_id"), listOf("ASC")))
        val _infoAlertZones: TableInfo = TableInfo("alert_zones", _columnsAlertZones, _foreignKeysAlertZones, _indicesAlertZones)
        val _existingAlertZones: TableInfo = read(connection, "alert_zones")
        if (!_infoAlertZones.equals(_existingAlertZones)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |alert_zones(ma.inar.app.data.local.entity.AlertZoneEntity).
              | Expected:
              |${_infoAlertZones}
              | Found:
              |${_existingAlertZones}
              """.trimMargin())
        }
        val _columnsAlertGradeContent: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAlertGradeContent.put("alert_id", TableInfo.Column("alert_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlertGradeContent.put("alert_updated_at", TableInfo.Column("alert_updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlertGradeContent.put("content_json", TableInfo.Column("content_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // This table's bands_json defaults to '{}', unlike the alert_zones column of the same
        // name, which has no default.
        _columnsAlertGradeContent.put("bands_json", TableInfo.Column("bands_json", "TEXT", true, 0, "'{}'", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAlertGradeContent: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAlertGradeContent: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAlertGradeContent: TableInfo = TableInfo("alert_grade_content", _columnsAlertGradeContent, _foreignKeysAlertGradeContent, _indicesAlertGradeContent)
        val _existingAlertGradeContent: TableInfo = read(connection, "alert_grade_content")
        if (!_infoAlertGradeContent.equals(_existingAlertGradeContent)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |alert_grade_content(ma.inar.app.data.local.entity.AlertGradeContentEntity).
              | Expected:
              |${_infoAlertGradeContent}
              | Found:
              |${_existingAlertGradeContent}
              """.trimMargin())
        }
        val _columnsBookmarks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBookmarks.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarks.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarks.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarks.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarks.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarks.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBookmarks.put("updated_at", TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBookmarks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBookmarks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBookmarks: TableInfo = TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks)
        val _existingBookmarks: TableInfo = read(connection, "bookmarks")
        if (!_infoBookmarks.equals(_existingBookmarks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |bookmarks(ma.inar.app.data.local.entity.BookmarkEntity).
              | Expected:
              |${_infoBookmarks}
              | Found:
              |${_existingBookmarks}
              """.trimMargin())
        }
        // Reached only when all four tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The maps are empty because there are no FTS shadow tables or views. Observers of queries on
   * the four named tables are notified when writes touch them.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "alerts", "alert_zones", "alert_grade_content", "bookmarks")
  }

  public override fun clearAllTables() {
    // Passing true tells Room the schema has foreign keys, so it defers constraint checks until
    // commit while emptying each table. That lets alerts be cleared before alert_zones without a
    // constraint failure.
    super.performClear(true, "alerts", "alert_zones", "alert_grade_content", "bookmarks")
  }

  /**
   * For each DAO, lists the converter classes that DAO requires, and Room uses this list to supply
   * them to that DAO.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AlertDao::class, AlertDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BookmarkDao::class, BookmarkDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty: no auto-migration specs are declared for this database.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Empty list: no auto migrations are defined here, whatever specs are passed in.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same DAO instance on every call, created on the first one.
   */
  public override fun alertDao(): AlertDao = _alertDao.value

  public override fun bookmarkDao(): BookmarkDao = _bookmarkDao.value
}
