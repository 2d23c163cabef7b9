/*
 * Room stores alerts, their zones and their grade content in three SQLite tables and reads them
 * back as AlertWithZones aggregates. Writes go through three insert adapters built once in init;
 * each uses INSERT OR REPLACE, so a repeated key overwrites the old row. A read of alerts with
 * their children makes two passes over one statement. The first pass collects alert ids into keyed
 * maps, batch queries fill those maps from the child tables, and after a reset the second pass
 * builds each aggregate from its row and the maps. The status text ('issued', 'updated',
 * 'resolved', 'expired') decides what counts as active, and the mark and delete methods move rows
 * between these states or remove them.
 */
package ma.inar.app.data.local.dao

import androidx.collection.ArrayMap
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import ma.inar.app.data.local.entity.AlertEntity
import ma.inar.app.data.local.entity.AlertGradeContentEntity
import ma.inar.app.data.local.entity.AlertWithZones
import ma.inar.app.data.local.entity.AlertZoneEntity

/**
 * Implements AlertDao over one RoomDatabase. Its only state is the database and the three
 * immutable insert adapters, all set once in init.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AlertDao_Impl(
  __db: RoomDatabase,
) : AlertDao {
  /**
   * Every query, flow and write below gets its connection from this database through
   * performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Writes rows into alerts. Its bind order must match the 25 columns named in its createQuery
   * text.
   */
  private val __insertAdapterOfAlertEntity: EntityInsertAdapter<AlertEntity>

  /**
   * Writes rows into alert_zones. Each zone points to its alert only through the alert_id text it
   * carries.
   */
  private val __insertAdapterOfAlertZoneEntity: EntityInsertAdapter<AlertZoneEntity>

  /**
   * Writes rows into alert_grade_content. Every read in this class looks these rows up by
   * alert_id.
   */
  private val __insertAdapterOfAlertGradeContentEntity: EntityInsertAdapter<AlertGradeContentEntity>
  /**
   * The adapters hold only SQL text and bind logic, so one instance of each serves every upsert
   * call.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfAlertEntity = object : EntityInsertAdapter<AlertEntity>() {
      // INSERT OR REPLACE makes every insert an upsert. When a new row collides with an existing
      // one on a unique or primary key, SQLite deletes the old row and writes the new one, so the
      // whole row is replaced rather than merged field by field.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `alerts` (`id`,`severity`,`category`,`status`,`title_ar`,`title_fr`,`title_amz`,`title_en`,`description_ar`,`description_fr`,`description_amz`,`description_en`,`instructions_ar`,`instructions_fr`,`instructions_amz`,`instructions_en`,`issued_at`,`expires_at`,`updated_at`,`agency_name`,`duration_type`,`citizen_severity`,`agency_names_json`,`images_json`,`relevance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Bind positions are 1-based and follow the column list above exactly. Reordering one side
      // without the other would write values into the wrong columns. Nullable properties go
      // through bindNull when null, and non-null properties are bound directly.
      protected override fun bind(statement: SQLiteStatement, entity: AlertEntity) {
        statement.bindText(1, entity.id)
        // The Int severity is widened to Long for SQLite's integer storage, and the readers below
        // narrow it back with toInt().
        statement.bindLong(2, entity.severity.toLong())
        statement.bindText(3, entity.category)
        statement.bindText(4, entity.status)
        val _tmpTitleAr: String? = entity.titleAr
        if (_tmpTitleAr == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpTitleAr)
        }
        val _tmpTitleFr: String? = entity.titleFr
        if (_tmpTitleFr == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpTitleFr)
        }
        val _tmpTitleAmz: String? = entity.titleAmz
        if (_tmpTitleAmz == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTitleAmz)
        }
        val _tmpTitleEn: String? = entity.titleEn
        if (_tmpTitleEn == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTitleEn)
        }
        val _tmpDescriptionAr: String? = entity.descriptionAr
        if (_tmpDescriptionAr == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpDescriptionAr)
        }
        val _tmpDescriptionFr: String? = entity.descriptionFr
        if (_tmpDescriptionFr == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpDescriptionFr)
        }
        val _tmpDescriptionAmz: String? = entity.descriptionAmz
        if (_tmpDescriptionAmz == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDescriptionAmz)
        }
        val _tmpDescriptionEn: String? = entity.descriptionEn
        if (_tmpDescriptionEn == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpDescriptionEn)
        }
        val _tmpInstructionsAr: String? = entity.instructionsAr
        if (_tmpInstructionsAr == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpInstructionsAr)
        }
        val _tmpInstructionsFr: String? = entity.instructionsFr
        if (_tmpInstructionsFr == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpInstructionsFr)
        }
        val _tmpInstructionsAmz: String? = entity.instructionsAmz
        if (_tmpInstructionsAmz == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpInstructionsAmz)
        }
        val _tmpInstructionsEn: String? = entity.instructionsEn
        if (_tmpInstructionsEn == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpInstructionsEn)
        }
        val _tmpIssuedAt: String? = entity.issuedAt
        if (_tmpIssuedAt == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpIssuedAt)
        }
        // expires_at is the only timestamp bound as a number. issued_at and updated_at are bound
        // as text, which decides how the ORDER BY clauses below compare them.
        val _tmpExpiresAt: Long? = entity.expiresAt
        if (_tmpExpiresAt == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpExpiresAt)
        }
        val _tmpUpdatedAt: String? = entity.updatedAt
        if (_tmpUpdatedAt == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpUpdatedAt)
        }
        // agency_name, agency_names_json and images_json are non-null properties, so they are
        // never written as SQL NULL.
        statement.bindText(20, entity.agencyName)
        val _tmpDurationType: String? = entity.durationType
        if (_tmpDurationType == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpDurationType)
        }
        val _tmpCitizenSeverity: Int? = entity.citizenSeverity
        if (_tmpCitizenSeverity == null) {
          statement.bindNull(22)
        } else {
          statement.bindLong(22, _tmpCitizenSeverity.toLong())
        }
        statement.bindText(23, entity.agencyNamesJson)
        statement.bindText(24, entity.imagesJson)
        val _tmpRelevance: String? = entity.relevance
        if (_tmpRelevance == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpRelevance)
        }
      }
    }
    this.__insertAdapterOfAlertZoneEntity = object : EntityInsertAdapter<AlertZoneEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `alert_zones` (`id`,`alert_id`,`zone_type`,`geojson`,`region_code`,`radius_meters`,`label`,`impact`,`bands_json`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Nine positions match the zone column list. radius_meters and impact are nullable Ints,
      // widened to Long when present.
      protected override fun bind(statement: SQLiteStatement, entity: AlertZoneEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.alertId)
        statement.bindText(3, entity.zoneType)
        statement.bindText(4, entity.geojson)
        val _tmpRegionCode: String? = entity.regionCode
        if (_tmpRegionCode == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpRegionCode)
        }
        val _tmpRadiusMeters: Int? = entity.radiusMeters
        if (_tmpRadiusMeters == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpRadiusMeters.toLong())
        }
        val _tmpLabel: String? = entity.label
        if (_tmpLabel == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpLabel)
        }
        val _tmpImpact: Int? = entity.impact
        if (_tmpImpact == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpImpact.toLong())
        }
        statement.bindText(9, entity.bandsJson)
      }
    }
    this.__insertAdapterOfAlertGradeContentEntity = object :
        EntityInsertAdapter<AlertGradeContentEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `alert_grade_content` (`alert_id`,`alert_updated_at`,`content_json`,`bands_json`) VALUES (?,?,?,?)"

      // All four values are non-null text, so this adapter never binds NULL.
      protected override fun bind(statement: SQLiteStatement, entity: AlertGradeContentEntity) {
        statement.bindText(1, entity.alertId)
        statement.bindText(2, entity.alertUpdatedAt)
        statement.bindText(3, entity.contentJson)
        statement.bindText(4, entity.bandsJson)
      }
    }
  }

  /**
   * The flags mean write access (false) inside a transaction (true). If one row fails, the
   * exception leaves the transaction and none of the list is kept. An empty list runs no insert.
   */
  public override suspend fun upsertAlerts(alerts: List<AlertEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAlertEntity.insert(_connection, alerts)
  }

  /**
   * Same write transaction as upsertAlerts. A zone is replaced only when its key collides with an
   * existing one, so on its own this method never removes a zone.
   */
  public override suspend fun upsertZones(zones: List<AlertZoneEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAlertZoneEntity.insert(_connection, zones)
  }

  /**
   * Single-entity form. It replaces any existing row that has the same key.
   */
  public override suspend fun upsertGradeContent(content: AlertGradeContentEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAlertGradeContentEntity.insert(_connection, content)
  }

  /**
   * Emits the full active list again whenever any of the three listed tables changes, so a write
   * to zones or grade content alone also causes a new emission. Only status decides what is active
   * here. An alert whose expires_at has passed keeps appearing until markExpiredByDeadline,
   * markResolved or a delete changes its row.
   */
  public override fun observeActiveAlerts(): Flow<List<AlertWithZones>> {
    // Severity sorts first, and ties are broken by issued_at compared as text. Example: severities
    // 3 and 1 put the 3 first whatever their issue times. Two alerts of severity 2 are ordered by
    // the string form of issued_at, newest-looking string first.
    val _sql: String = """
        |
        |        SELECT * FROM alerts
        |        WHERE status IN ('issued', 'updated')
        |        ORDER BY severity DESC, issued_at DESC
        |        
        """.trimMargin()
    // The true argument runs each evaluation in a transaction, so the alert rows and the child
    // queries see the same database state. The table list decides which writes trigger a re-query.
    return createFlow(__db, true, arrayOf("alert_zones", "alert_grade_content", "alerts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // SELECT * does not fix column order in the SQL text, so indices are looked up by name. A
      // missing column throws here instead of being misread later.
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSeverity: Int = getColumnIndexOrThrow(_stmt, "severity")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTitleAr: Int = getColumnIndexOrThrow(_stmt, "title_ar")
        val _columnIndexOfTitleFr: Int = getColumnIndexOrThrow(_stmt, "title_fr")
        val _columnIndexOfTitleAmz: Int = getColumnIndexOrThrow(_stmt, "title_amz")
        val _columnIndexOfTitleEn: Int = getColumnIndexOrThrow(_stmt, "title_en")
        val _columnIndexOfDescriptionAr: Int = getColumnIndexOrThrow(_stmt, "description_ar")
        val _columnIndexOfDescriptionFr: Int = getColumnIndexOrThrow(_stmt, "description_fr")
        val _columnIndexOfDescriptionAmz: Int = getColumnIndexOrThrow(_stmt, "description_amz")
        val _columnIndexOfDescriptionEn: Int = getColumnIndexOrThrow(_stmt, "description_en")
        val _columnIndexOfInstructionsAr: Int = getColumnIndexOrThrow(_stmt, "instructions_ar")
        val _columnIndexOfInstructionsFr: Int = getColumnIndexOrThrow(_stmt, "instructions_fr")
        val _columnIndexOfInstructionsAmz: Int = getColumnIndexOrThrow(_stmt, "instructions_amz")
        val _columnIndexOfInstructionsEn: Int = getColumnIndexOrThrow(_stmt, "instructions_en")
        val _columnIndexOfIssuedAt: Int = getColumnIndexOrThrow(_stmt, "issued_at")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfAgencyName: Int = getColumnIndexOrThrow(_stmt, "agency_name")
        val _columnIndexOfDurationType: Int = getColumnIndexOrThrow(_stmt, "duration_type")
        val _columnIndexOfCitizenSeverity: Int = getColumnIndexOrThrow(_stmt, "citizen_severity")
        val _columnIndexOfAgencyNamesJson: Int = getColumnIndexOrThrow(_stmt, "agency_names_json")
        val _columnIndexOfImagesJson: Int = getColumnIndexOrThrow(_stmt, "images_json")
        val _columnIndexOfRelevance: Int = getColumnIndexOrThrow(_stmt, "relevance")
        // Both maps are keyed by alert id. The relation loaders fill them before the second pass
        // reads them.
        val _collectionZones: ArrayMap<String, MutableList<AlertZoneEntity>> = ArrayMap()
        val _collectionGradeContent: ArrayMap<String, AlertGradeContentEntity?> = ArrayMap()
        // The first pass only gathers ids. Each alert starts with an empty zone list and a null
        // grade entry, so an alert without children still has a key and getValue below cannot
        // throw.
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          // The containsKey check keeps an existing list when an id appears twice, instead of
          // replacing it with a fresh empty one.
          if (!_collectionZones.containsKey(_tmpKey)) {
            _collectionZones.put(_tmpKey, mutableListOf())
          }
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _collectionGradeContent.put(_tmpKey_1, null)
        }
        // Rewinds the statement so the second loop starts again at the first row. Without it,
        // step() would return false at once and the result would be empty.
        _stmt.reset()
        // Both batch loads run on the same connection inside this evaluation's transaction, before
        // any aggregate is built.
        __fetchRelationshipalertZonesAsmaInarAppDataLocalEntityAlertZoneEntity(_connection, _collectionZones)
        __fetchRelationshipalertGradeContentAsmaInarAppDataLocalEntityAlertGradeContentEntity(_connection, _collectionGradeContent)
        val _result: MutableList<AlertWithZones> = mutableListOf()
        // The second pass turns each row into an AlertEntity and attaches the zone list and grade
        // content gathered for its id. The output keeps the ORDER BY order.
        while (_stmt.step()) {
          val _item: AlertWithZones
          val _tmpAlert: AlertEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSeverity: Int
          _tmpSeverity = _stmt.getLong(_columnIndexOfSeverity).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTitleAr: String?
          if (_stmt.isNull(_columnIndexOfTitleAr)) {
            _tmpTitleAr = null
          } else {
            _tmpTitleAr = _stmt.getText(_columnIndexOfTitleAr)
          }
          val _tmpTitleFr: String?
          if (_stmt.isNull(_columnIndexOfTitleFr)) {
            _tmpTitleFr = null
          } else {
            _tmpTitleFr = _stmt.getText(_columnIndexOfTitleFr)
          }
          val _tmpTitleAmz: String?
          if (_stmt.isNull(_columnIndexOfTitleAmz)) {
            _tmpTitleAmz = null
          } else {
            _tmpTitleAmz = _stmt.getText(_columnIndexOfTitleAmz)
          }
          val _tmpTitleEn: String?
          if (_stmt.isNull(_columnIndexOfTitleEn)) {
            _tmpTitleEn = null
          } else {
            _tmpTitleEn = _stmt.getText(_columnIndexOfTitleEn)
          }
          val _tmpDescriptionAr: String?
          if (_stmt.isNull(_columnIndexOfDescriptionAr)) {
            _tmpDescriptionAr = null
          } else {
            _tmpDescriptionAr = _stmt.getText(_columnIndexOfDescriptionAr)
          }
          val _tmpDescriptionFr: String?
          if (_stmt.isNull(_columnIndexOfDescriptionFr)) {
            _tmpDescriptionFr = null
          } else {
            _tmpDescriptionFr = _stmt.getText(_columnIndexOfDescriptionFr)
          }
          val _tmpDescriptionAmz: String?
          if (_stmt.isNull(_columnIndexOfDescriptionAmz)) {
            _tmpDescriptionAmz = null
          } else {
            _tmpDescriptionAmz = _stmt.getText(_columnIndexOfDescriptionAmz)
          }
          val _tmpDescriptionEn: String?
          if (_stmt.isNull(_columnIndexOfDescriptionEn)) {
            _tmpDescriptionEn = null
          } else {
            _tmpDescriptionEn = _stmt.getText(_columnIndexOfDescriptionEn)
          }
          val _tmpInstructionsAr: String?
          if (_stmt.isNull(_columnIndexOfInstructionsAr)) {
            _tmpInstructionsAr = null
          } else {
            _tmpInstructionsAr = _stmt.getText(_columnIndexOfInstructionsAr)
          }
          val _tmpInstructionsFr: String?
          if (_stmt.isNull(_columnIndexOfInstructionsFr)) {
            _tmpInstructionsFr = null
          } else {
            _tmpInstructionsFr = _stmt.getText(_columnIndexOfInstructionsFr)
          }
          val _tmpInstructionsAmz: String?
          if (_stmt.isNull(_columnIndexOfInstructionsAmz)) {
            _tmpInstructionsAmz = null
          } else {
            _tmpInstructionsAmz = _stmt.getText(_columnIndexOfInstructionsAmz)
          }
          val _tmpInstructionsEn: String?
          if (_stmt.isNull(_columnIndexOfInstructionsEn)) {
            _tmpInstructionsEn = null
          } else {
            _tmpInstructionsEn = _stmt.getText(_columnIndexOfInstructionsEn)
          }
          val _tmpIssuedAt: String?
          if (_stmt.isNull(_columnIndexOfIssuedAt)) {
            _tmpIssuedAt = null
          } else {
            _tmpIssuedAt = _stmt.getText(_columnIndexOfIssuedAt)
          }
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          }
          val _tmpAgencyName: String
          _tmpAgencyName = _stmt.getText(_columnIndexOfAgencyName)
          val _tmpDurationType: String?
          if (_stmt.isNull(_columnIndexOfDurationType)) {
            _tmpDurationType = null
          } else {
            _tmpDurationType = _stmt.getText(_columnIndexOfDurationType)
          }
          val _tmpCitizenSeverity: Int?
          if (_stmt.isNull(_columnIndexOfCitizenSeverity)) {
            _tmpCitizenSeverity = null
          } else {
            _tmpCitizenSeverity = _stmt.getLong(_columnIndexOfCitizenSeverity).toInt()
          }
          val _tmpAgencyNamesJson: String
          _tmpAgencyNamesJson = _stmt.getText(_columnIndexOfAgencyNamesJson)
          val _tmpImagesJson: String
          _tmpImagesJson = _stmt.getText(_columnIndexOfImagesJson)
          val _tmpRelevance: String?
          if (_stmt.isNull(_columnIndexOfRelevance)) {
            _tmpRelevance = null
          } else {
            _tmpRelevance = _stmt.getText(_columnIndexOfRelevance)
          }
          // Constructor arguments are positional and must follow AlertEntity's parameter order.
          _tmpAlert = AlertEntity(_tmpId,_tmpSeverity,_tmpCategory,_tmpStatus,_tmpTitleAr,_tmpTitleFr,_tmpTitleAmz,_tmpTitleEn,_tmpDescriptionAr,_tmpDescriptionFr,_tmpDescriptionAmz,_tmpDescriptionEn,_tmpInstructionsAr,_tmpInstructionsFr,_tmpInstructionsAmz,_tmpInstructionsEn,_tmpIssuedAt,_tmpExpiresAt,_tmpUpdatedAt,_tmpAgencyName,_tmpDurationType,_tmpCitizenSeverity,_tmpAgencyNamesJson,_tmpImagesJson,_tmpRelevance)
          val _tmpZonesCollection: MutableList<AlertZoneEntity>
          val _tmpKey_2: String
          _tmpKey_2 = _stmt.getText(_columnIndexOfId)
          // getValue cannot fail here because the first pass seeded a list for every id this
          // statement returns.
          _tmpZonesCollection = _collectionZones.getValue(_tmpKey_2)
          val _tmpGradeContent: AlertGradeContentEntity?
          val _tmpKey_3: String
          _tmpKey_3 = _stmt.getText(_columnIndexOfId)
          // Stays null when no alert_grade_content row matched, because the first pass seeded null
          // for this key.
          _tmpGradeContent = _collectionGradeContent.get(_tmpKey_3)
          _item = AlertWithZones(_tmpAlert,_tmpZonesCollection,_tmpGradeContent)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Reads the alert row and its child rows in one read-only transaction. If no row has this id,
   * the child maps stay empty, both loaders return before querying, and the method returns null.
   */
  public override suspend fun getAlertById(alertId: String): AlertWithZones? {
    val _sql: String = "SELECT * FROM alerts WHERE id = ?"
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, alertId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSeverity: Int = getColumnIndexOrThrow(_stmt, "severity")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfTitleAr: Int = getColumnIndexOrThrow(_stmt, "title_ar")
        val _columnIndexOfTitleFr: Int = getColumnIndexOrThrow(_stmt, "title_fr")
        val _columnIndexOfTitleAmz: Int = getColumnIndexOrThrow(_stmt, "title_amz")
        val _columnIndexOfTitleEn: Int = getColumnIndexOrThrow(_stmt, "title_en")
        val _columnIndexOfDescriptionAr: Int = getColumnIndexOrThrow(_stmt, "description_ar")
        val _columnIndexOfDescriptionFr: Int = getColumnIndexOrThrow(_stmt, "description_fr")
        val _columnIndexOfDescriptionAmz: Int = getColumnIndexOrThrow(_stmt, "description_amz")
        val _columnIndexOfDescriptionEn: Int = getColumnIndexOrThrow(_stmt, "description_en")
        val _columnIndexOfInstructionsAr: Int = getColumnIndexOrThrow(_stmt, "instructions_ar")
        val _columnIndexOfInstructionsFr: Int = getColumnIndexOrThrow(_stmt, "instructions_fr")
        val _columnIndexOfInstructionsAmz: Int = getColumnIndexOrThrow(_stmt, "instructions_amz")
        val _columnIndexOfInstructionsEn: Int = getColumnIndexOrThrow(_stmt, "instructions_en")
        val _columnIndexOfIssuedAt: Int = getColumnIndexOrThrow(_stmt, "issued_at")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expires_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfAgencyName: Int = getColumnIndexOrThrow(_stmt, "agency_name")
        val _columnIndexOfDurationType: Int = getColumnIndexOrThrow(_stmt, "duration_type")
        val _columnIndexOfCitizenSeverity: Int = getColumnIndexOrThrow(_stmt, "citizen_severity")
        val _columnIndexOfAgencyNamesJson: Int = getColumnIndexOrThrow(_stmt, "agency_names_json")
        val _columnIndexOfImagesJson: Int = getColumnIndexOrThrow(_stmt, "images_json")
        val _columnIndexOfRelevance: Int = getColumnIndexOrThrow(_stmt, "relevance")
        val _collectionZones: ArrayMap<String, MutableList<AlertZoneEntity>> = ArrayMap()
        val _collectionGradeContent: ArrayMap<String, AlertGradeContentEntity?> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionZones.containsKey(_tmpKey)) {
            _collectionZones.put(_tmpKey, mutableListOf())
          }
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _collectionGradeContent.put(_tmpKey_1, null)
        }
        // Same rewind as in observeActiveAlerts. Only the first row after it is mapped.
        _stmt.reset()
        __fetchRelationshipalertZonesAsmaInarAppDataLocalEntityAlertZoneEntity(_connection, _collectionZones)
        __fetchRelationshipalertGradeContentAsmaInarAppDataLocalEntityAlertGradeContentEntity(_connection, _collectionGradeContent)
        val _result: AlertWithZones?
        if (_stmt.step()) {
          val _tmpAlert: AlertEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSeverity: Int
          _tmpSeverity = _stmt.getLong(_columnIndexOfSeverity).toInt()
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpTitleAr: String?
          if (_stmt.isNull(_columnIndexOfTitleAr)) {
            _tmpTitleAr = null
          } else {
            _tmpTitleAr = _stmt.getText(_columnIndexOfTitleAr)
          }
          val _tmpTitleFr: String?
          if (_stmt.isNull(_columnIndexOfTitleFr)) {
            _tmpTitleFr = null
          } else {
            _tmpTitleFr = _stmt.getText(_columnIndexOfTitleFr)
          }
          val _tmpTitleAmz: String?
          if (_stmt.isNull(_columnIndexOfTitleAmz)) {
            _tmpTitleAmz = null
          } else {
            _tmpTitleAmz = _stmt.getText(_columnIndexOfTitleAmz)
          }
          val _tmpTitleEn: String?
          if (_stmt.isNull(_columnIndexOfTitleEn)) {
            _tmpTitleEn = null
          } else {
            _tmpTitleEn = _stmt.getText(_columnIndexOfTitleEn)
          }
          val _tmpDescriptionAr: String?
          if (_stmt.isNull(_columnIndexOfDescriptionAr)) {
            _tmpDescriptionAr = null
          } else {
            _tmpDescriptionAr = _stmt.getText(_columnIndexOfDescriptionAr)
          }
          val _tmpDescriptionFr: String?
          if (_stmt.isNull(_columnIndexOfDescriptionFr)) {
            _tmpDescriptionFr = null
          } else {
            _tmpDescriptionFr = _stmt.getText(_columnIndexOfDescriptionFr)
          }
          val _tmpDescriptionAmz: String?
          if (_stmt.isNull(_columnIndexOfDescriptionAmz)) {
            _tmpDescriptionAmz = null
          } else {
            _tmpDescriptionAmz = _stmt.getText(_columnIndexOfDescriptionAmz)
          }
          val _tmpDescriptionEn: String?
          if (_stmt.isNull(_columnIndexOfDescriptionEn)) {
            _tmpDescriptionEn = null
          } else {
            _tmpDescriptionEn = _stmt.getText(_columnIndexOfDescriptionEn)
          }
          val _tmpInstructionsAr: String?
          if (_stmt.isNull(_columnIndexOfInstructionsAr)) {
            _tmpInstructionsAr = null
          } else {
            _tmpInstructionsAr = _stmt.getText(_columnIndexOfInstructionsAr)
          }
          val _tmpInstructionsFr: String?
          if (_stmt.isNull(_columnIndexOfInstructionsFr)) {
            _tmpInstructionsFr = null
          } else {
            _tmpInstructionsFr = _stmt.getText(_columnIndexOfInstructionsFr)
          }
          val _tmpInstructionsAmz: String?
          if (_stmt.isNull(_columnIndexOfInstructionsAmz)) {
            _tmpInstructionsAmz = null
          } else {
            _tmpInstructionsAmz = _stmt.getText(_columnIndexOfInstructionsAmz)
          }
          val _tmpInstructionsEn: String?
          if (_stmt.isNull(_columnIndexOfInstructionsEn)) {
            _tmpInstructionsEn = null
          } else {
            _tmpInstructionsEn = _stmt.getText(_columnIndexOfInstructionsEn)
          }
          val _tmpIssuedAt: String?
          if (_stmt.isNull(_columnIndexOfIssuedAt)) {
            _tmpIssuedAt = null
          } else {
            _tmpIssuedAt = _stmt.getText(_columnIndexOfIssuedAt)
          }
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          }
          val _tmpAgencyName: String
          _tmpAgencyName = _stmt.getText(_columnIndexOfAgencyName)
          val _tmpDurationType: String?
          if (_stmt.isNull(_columnIndexOfDurationType)) {
            _tmpDurationType = null
          } else {
            _tmpDurationType = _stmt.getText(_columnIndexOfDurationType)
          }
          val _tmpCitizenSeverity: Int?
          if (_stmt.isNull(_columnIndexOfCitizenSeverity)) {
            _tmpCitizenSeverity = null
          } else {
            _tmpCitizenSeverity = _stmt.getLong(_columnIndexOfCitizenSeverity).toInt()
          }
          val _tmpAgencyNamesJson: String
          _tmpAgencyNamesJson = _stmt.getText(_columnIndexOfAgencyNamesJson)
          val _tmpImagesJson: String
          _tmpImagesJson = _stmt.getText(_columnIndexOfImagesJson)
          val _tmpRelevance: String?
          if (_stmt.isNull(_columnIndexOfRelevance)) {
            _tmpRelevance = null
          } else {
            _tmpRelevance = _stmt.getText(_columnIndexOfRelevance)
          }
          _tmpAlert = AlertEntity(_tmpId,_tmpSeverity,_tmpCategory,_tmpStatus,_tmpTitleAr,_tmpTitleFr,_tmpTitleAmz,_tmpTitleEn,_tmpDescriptionAr,_tmpDescriptionFr,_tmpDescriptionAmz,_tmpDescriptionEn,_tmpInstructionsAr,_tmpInstructionsFr,_tmpInstructionsAmz,_tmpInstructionsEn,_tmpIssuedAt,_tmpExpiresAt,_tmpUpdatedAt,_tmpAgencyName,_tmpDurationType,_tmpCitizenSeverity,_tmpAgencyNamesJson,_tmpImagesJson,_tmpRelevance)
          val _tmpZonesCollection: MutableList<AlertZoneEntity>
          val _tmpKey_2: String
          _tmpKey_2 = _stmt.getText(_columnIndexOfId)
          _tmpZonesCollection = _collectionZones.getValue(_tmpKey_2)
          val _tmpGradeContent: AlertGradeContentEntity?
          val _tmpKey_3: String
          _tmpKey_3 = _stmt.getText(_columnIndexOfId)
          _tmpGradeContent = _collectionGradeContent.get(_tmpKey_3)
          _result = AlertWithZones(_tmpAlert,_tmpZonesCollection,_tmpGradeContent)
        } else {
          // No matching alert gives null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A single SELECT, so it runs read-only without a transaction (third flag false). Returns null
   * when no row has this alert_id.
   */
  public override suspend fun getGradeContent(alertId: String): AlertGradeContentEntity? {
    val _sql: String = "SELECT * FROM alert_grade_content WHERE alert_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, alertId)
        val _columnIndexOfAlertId: Int = getColumnIndexOrThrow(_stmt, "alert_id")
        val _columnIndexOfAlertUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "alert_updated_at")
        val _columnIndexOfContentJson: Int = getColumnIndexOrThrow(_stmt, "content_json")
        val _columnIndexOfBandsJson: Int = getColumnIndexOrThrow(_stmt, "bands_json")
        val _result: AlertGradeContentEntity?
        if (_stmt.step()) {
          val _tmpAlertId: String
          _tmpAlertId = _stmt.getText(_columnIndexOfAlertId)
          val _tmpAlertUpdatedAt: String
          _tmpAlertUpdatedAt = _stmt.getText(_columnIndexOfAlertUpdatedAt)
          val _tmpContentJson: String
          _tmpContentJson = _stmt.getText(_columnIndexOfContentJson)
          val _tmpBandsJson: String
          _tmpBandsJson = _stmt.getText(_columnIndexOfBandsJson)
          _result = AlertGradeContentEntity(_tmpAlertId,_tmpAlertUpdatedAt,_tmpContentJson,_tmpBandsJson)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the id and images JSON of alerts that are active and not yet past expiry. The expiry
   * check is strict: with now = 1000, expires_at = 1000 is excluded and 1001 is included. A null
   * expires_at never excludes a row. images_json != '[]' is an exact text comparison, so only that
   * literal string counts as no images.
   */
  public override suspend fun getShownImages(now: Long): List<AlertImagesRow> {
    val _sql: String = """
        |
        |        SELECT id, images_json FROM alerts
        |        WHERE status IN ('issued', 'updated')
        |          AND (expires_at IS NULL OR expires_at > ?)
        |          AND images_json != '[]'
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        // The select list names two columns, so the indices are fixed: id is 0 and images_json is
        // 1.
        val _columnIndexOfAlertId: Int = 0
        val _columnIndexOfImagesJson: Int = 1
        val _result: MutableList<AlertImagesRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlertImagesRow
          val _tmpAlertId: String
          _tmpAlertId = _stmt.getText(_columnIndexOfAlertId)
          val _tmpImagesJson: String
          _tmpImagesJson = _stmt.getText(_columnIndexOfImagesJson)
          _item = AlertImagesRow(_tmpAlertId,_tmpImagesJson)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes alerts marked 'expired' and any alert whose expires_at is strictly earlier than now,
   * whatever its status. With now = 1000, expires_at = 1000 survives here even though
   * getShownImages already leaves it out. Only the alerts table is touched.
   */
  public override suspend fun deleteExpiredAlerts(now: Long) {
    val _sql: String = "DELETE FROM alerts WHERE status = 'expired' OR (expires_at IS NOT NULL AND expires_at < ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        // A single step() runs the DELETE; it produces no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keeps the first `limit` alerts in severity-then-issued_at order and deletes the rest. Example:
   * with 7 alerts and limit 5, the two ranked last are deleted, and a recent low-severity alert
   * goes before an older high-severity one. limit 0 deletes every alert; a limit at or above the
   * row count deletes none.
   */
  public override suspend fun deleteOldestBeyondLimit(limit: Int) {
    // In SQLite, LIMIT -1 means no upper bound, so the OFFSET alone decides how many top-ranked
    // rows are skipped and kept.
    val _sql: String = """
        |
        |        DELETE FROM alerts WHERE id IN (
        |            SELECT id FROM alerts
        |            ORDER BY severity DESC, issued_at DESC
        |            LIMIT -1 OFFSET ?
        |        )
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The Int limit is widened to Long for binding.
        _stmt.bindLong(_argIndex, limit.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every zone of one alert. This is the only method here that takes zones away, since
   * upsertZones only replaces zones whose keys collide.
   */
  public override suspend fun deleteZonesForAlert(alertId: String) {
    val _sql: String = "DELETE FROM alert_zones WHERE alert_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, alertId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes active alerts whose id is not in keepIds and leaves resolved and expired rows alone.
   * Example: keepIds = [a, b] gives NOT IN (?,?) with a bound at 1 and b at 2. An empty list gives
   * NOT IN (), which SQLite treats as true for every row, so every issued or updated alert is
   * deleted.
   */
  public override suspend fun deleteActiveAlertsNotIn(keepIds: List<String>) {
    // The SQL is built on each call because the number of placeholders equals the size of the
    // list.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM alerts WHERE id NOT IN (")
    val _inputSize: Int = keepIds.size
    // Appends one comma-separated ? per id.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") AND status IN ('issued', 'updated')")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bind order matches placeholder order, starting at position 1.
        for (_item: String in keepIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every issued or updated alert and leaves resolved and expired ones.
   */
  public override suspend fun deleteAllActiveAlerts() {
    val _sql: String = "DELETE FROM alerts WHERE status IN ('issued', 'updated')"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes grade content whose alert_id matches no current alert id, whatever that alert's status
   * was. None of the alert deletes in this class touch alert_grade_content, so this is the step
   * that clears those rows.
   */
  public override suspend fun deleteOrphanGradeContent() {
    val _sql: String = "DELETE FROM alert_grade_content WHERE alert_id NOT IN (SELECT id FROM alerts)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets status to 'resolved' from any current status, including 'expired'. An unknown id changes
   * nothing. The row then drops out of observeActiveAlerts and getShownImages, which accept only
   * 'issued' and 'updated'.
   */
  public override suspend fun markResolved(alertId: String) {
    val _sql: String = "UPDATE alerts SET status = 'resolved' WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, alertId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes active alerts whose expires_at is strictly before now to 'expired' and leaves the rows
   * in place. deleteExpiredAlerts later removes rows in that state. A null expires_at never
   * expires an alert this way.
   */
  public override suspend fun markExpiredByDeadline(now: Long) {
    val _sql: String = "UPDATE alerts SET status = 'expired' WHERE expires_at IS NOT NULL AND expires_at < ? AND status IN ('issued', 'updated')"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fills each list in _map with the zones whose alert_id equals that list's key, using one IN
   * query per batch. The lists are filled in place, so callers keep the same references they
   * seeded.
   */
  private fun __fetchRelationshipalertZonesAsmaInarAppDataLocalEntityAlertZoneEntity(_connection:
      SQLiteConnection, _map: ArrayMap<String, MutableList<AlertZoneEntity>>) {
    val __mapKeySet: Set<String> = _map.keys
    // No ids means nothing to load. Returning here also avoids preparing an empty IN () query.
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Above 999 keys, the helper splits the map into smaller maps and calls this method on each,
    // keeping every IN list within 999 bound parameters. The true argument marks the values as
    // collections. Example: 2,500 ids are loaded over several calls instead of one statement.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshipalertZonesAsmaInarAppDataLocalEntityAlertZoneEntity(_connection, _tmpMap)
      }
      return
    }
    // The columns are named explicitly, which keeps the fixed indices below valid.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`alert_id`,`zone_type`,`geojson`,`region_code`,`radius_meters`,`label`,`impact`,`bands_json` FROM `alert_zones` WHERE `alert_id` IN (")
    val _inputSize: Int = __mapKeySet.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Bind positions follow the key set's iteration order. Each result row carries its own
    // alert_id, so that order does not affect matching.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "alert_id")
      // getColumnIndex returns -1 when the column is absent. The select list above names alert_id,
      // so this return is not taken with the current SQL.
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfAlertId: Int = 1
      val _columnIndexOfZoneType: Int = 2
      val _columnIndexOfGeojson: Int = 3
      val _columnIndexOfRegionCode: Int = 4
      val _columnIndexOfRadiusMeters: Int = 5
      val _columnIndexOfLabel: Int = 6
      val _columnIndexOfImpact: Int = 7
      val _columnIndexOfBandsJson: Int = 8
      // There is no ORDER BY, so the order of zones within each list is whatever SQLite returns.
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        val _tmpRelation: MutableList<AlertZoneEntity>? = _map[_tmpKey]
        // Rows whose alert_id is not a key in this map are skipped.
        if (_tmpRelation != null) {
          val _item_1: AlertZoneEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAlertId: String
          _tmpAlertId = _stmt.getText(_columnIndexOfAlertId)
          val _tmpZoneType: String
          _tmpZoneType = _stmt.getText(_columnIndexOfZoneType)
          val _tmpGeojson: String
          _tmpGeojson = _stmt.getText(_columnIndexOfGeojson)
          val _tmpRegionCode: String?
          if (_stmt.isNull(_columnIndexOfRegionCode)) {
            _tmpRegionCode = null
          } else {
            _tmpRegionCode = _stmt.getText(_columnIndexOfRegionCode)
          }
          val _tmpRadiusMeters: Int?
          if (_stmt.isNull(_columnIndexOfRadiusMeters)) {
            _tmpRadiusMeters = null
          } else {
            _tmpRadiusMeters = _stmt.getLong(_columnIndexOfRadiusMeters).toInt()
          }
          val _tmpLabel: String?
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          }
          val _tmpImpact: Int?
          if (_stmt.isNull(_columnIndexOfImpact)) {
            _tmpImpact = null
          } else {
            _tmpImpact = _stmt.getLong(_columnIndexOfImpact).toInt()
          }
          val _tmpBandsJson: String
          _tmpBandsJson = _stmt.getText(_columnIndexOfBandsJson)
          // Constructor arguments are positional and follow AlertZoneEntity's parameter order.
          _item_1 = AlertZoneEntity(_tmpId,_tmpAlertId,_tmpZoneType,_tmpGeojson,_tmpRegionCode,_tmpRadiusMeters,_tmpLabel,_tmpImpact,_tmpBandsJson)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Fills each null slot in _map with the alert_grade_content row whose alert_id matches the key.
   * Keys with no matching row stay null.
   */
  private fun __fetchRelationshipalertGradeContentAsmaInarAppDataLocalEntityAlertGradeContentEntity(_connection:
      SQLiteConnection, _map: ArrayMap<String, AlertGradeContentEntity?>) {
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    if (_map.size > 999) {
      // Same batching as the zone loader. The false argument marks these values as single entries
      // rather than lists.
      recursiveFetchArrayMap(_map, false) { _tmpMap ->
        __fetchRelationshipalertGradeContentAsmaInarAppDataLocalEntityAlertGradeContentEntity(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `alert_id`,`alert_updated_at`,`content_json`,`bands_json` FROM `alert_grade_content` WHERE `alert_id` IN (")
    val _inputSize: Int = __mapKeySet.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "alert_id")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfAlertId: Int = 0
      val _columnIndexOfAlertUpdatedAt: Int = 1
      val _columnIndexOfContentJson: Int = 2
      val _columnIndexOfBandsJson: Int = 3
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // Only keys already in the map are written, so the query never adds entries.
        if (_map.containsKey(_tmpKey)) {
          val _item_1: AlertGradeContentEntity
          val _tmpAlertId: String
          _tmpAlertId = _stmt.getText(_columnIndexOfAlertId)
          val _tmpAlertUpdatedAt: String
          _tmpAlertUpdatedAt = _stmt.getText(_columnIndexOfAlertUpdatedAt)
          val _tmpContentJson: String
          _tmpContentJson = _stmt.getText(_columnIndexOfContentJson)
          val _tmpBandsJson: String
          _tmpBandsJson = _stmt.getText(_columnIndexOfBandsJson)
          _item_1 = AlertGradeContentEntity(_tmpAlertId,_tmpAlertUpdatedAt,_tmpContentJson,_tmpBandsJson)
          // put overwrites, so if two rows shared an alert_id, the one returned later would be
          // kept.
          _map.put(_tmpKey, _item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps straight to String, Int or Long and needs no
     * type converter. The JSON columns stay raw strings for callers to parse.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
