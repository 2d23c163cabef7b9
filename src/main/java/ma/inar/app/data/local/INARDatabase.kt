package ma.inar.app.data.local

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ma.inar.app.data.local.dao.AlertDao
import ma.inar.app.data.local.dao.BookmarkDao

abstract class INARDatabase : RoomDatabase() {
    abstract fun alertDao(): AlertDao
    abstract fun bookmarkDao(): BookmarkDao

    /**
     * Room chains these by version number. For example, a v4 database runs 4→5, then 5→6, then 6→7
     * in order. Each migration's start version must equal the end version of the one before it.
     */
    companion object {
        /**
         * v2 → v3 migration.
         *
         * Rebuilds `alerts` with an integer `severity` column and rebuilds `alert_zones` with a
         * CASCADE foreign key to `alerts`. The severity mapping below is one-way: v2 severity
         * strings are turned into integers, and anything unrecognised becomes 0.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            // Room runs each migration inside one transaction, so a failure at any step rolls back
            // every step, including the drops. The severity CASE compares exactly: 'grade_3'
            // becomes 3, but 'Grade_3' or a NULL severity becomes 0.
            override fun migrate(database: SupportSQLiteDatabase) {
                // 1. New alerts table with the v3 schema.
                database.execSQL(
                    """
                    CREATE TABLE alerts_new (
                        id TEXT NOT NULL PRIMARY KEY,
                        severity INTEGER NOT NULL DEFAULT 0,
                        category TEXT NOT NULL,
                        status TEXT NOT NULL,
                        title_ar TEXT,
                        title_fr TEXT,
                        title_amz TEXT,
                        title_en TEXT,
                        description_ar TEXT,
                        description_fr TEXT,
                        description_amz TEXT,
                        description_en TEXT,
                        instructions_ar TEXT,
                        instructions_fr TEXT,
                        instructions_amz TEXT,
                        instructions_en TEXT,
                        issued_at TEXT,
                        expires_at INTEGER,
                        updated_at TEXT,
                        agency_name TEXT NOT NULL DEFAULT '',
                        duration_type TEXT,
                        citizen_severity INTEGER
                    )
                    """.trimIndent()
                )

                // 2. Copy v2 rows over, mapping severity strings to integers. agency_name,
                // duration_type and citizen_severity have no v2 source column and are filled
                // with an empty string / NULL.
                database.execSQL(
                    """
                    INSERT INTO alerts_new (
                        id, severity, category, status,
                        title_ar, title_fr, title_amz, title_en,
                        description_ar, description_fr, description_amz, description_en,
                        instructions_ar, instructions_fr, instructions_amz, instructions_en,
                        issued_at, expires_at, updated_at, agency_name, duration_type, citizen_severity
                    )
                    SELECT
                        id,
                        CASE severity
                            WHEN 'grade_0' THEN 0
                            WHEN 'grade_1' THEN 1
                            WHEN 'grade_2' THEN 2
                            WHEN 'grade_3' THEN 3
                            WHEN 'grade_4' THEN 4
                            WHEN 'grade_5' THEN 5
                            ELSE 0
                        END,
                        category, status,
                        title_ar, title_fr, title_amz, title_en,
                        description_ar, description_fr, description_amz, description_en,
                        instructions_ar, instructions_fr, instructions_amz, instructions_en,
                        issued_at, expires_at, updated_at, '', NULL, NULL
                    FROM alerts
                    """.trimIndent()
                )
                // The table is rebuilt because SQLite's ALTER TABLE cannot change a column's type.
                // The old table is dropped only after its rows have been copied into alerts_new.
                database.execSQL("DROP TABLE alerts")
                // The rename has to wait for the drop, because until then the name alerts is still
                // taken.
                database.execSQL("ALTER TABLE alerts_new RENAME TO alerts")

                // 3. New alert_zones table + its query index.
                database.execSQL(
                    """
                    CREATE TABLE alert_zones_new (
                        id TEXT NOT NULL PRIMARY KEY,
                        alert_id TEXT NOT NULL,
                        zone_type TEXT NOT NULL,
                        geojson TEXT NOT NULL,
                        region_code TEXT,
                        radius_meters INTEGER,
                        label TEXT,
                        impact INTEGER,
                        bands_json TEXT NOT NULL,
                        FOREIGN KEY(alert_id) REFERENCES alerts(id) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                // label/impact have no v2 source and stay null on existing zone rows;
                // bands_json starts as an empty JSON array.
                database.execSQL(
                    """
                    INSERT INTO alert_zones_new (
                        id, alert_id, zone_type, geojson, region_code, radius_meters, label, impact, bands_json
                    )
                    SELECT id, alert_id, zone_type, geojson, region_code, radius_meters, NULL, NULL, '[]'
                    FROM alert_zones
                    """.trimIndent()
                )
                // This runs after alerts has its final name, so the REFERENCES alerts(id) clause
                // points at the rebuilt table.
                database.execSQL("DROP TABLE alert_zones")
                database.execSQL("ALTER TABLE alert_zones_new RENAME TO alert_zones")
                // Dropping the old alert_zones also dropped its indexes, so this one is recreated.
                // Its name follows Room's index_<table>_<column> pattern, which Room's schema
                // check after migration compares against.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_alert_zones_alert_id ON alert_zones(alert_id)")
            }
        }

        /**
         * v3 → v4 migration.
         *
         * Adds the `alert_grade_content` table, which stores grade-specific content per alert
         * together with the alert's `updated_at` value. Purely additive (new table, no backfill).
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS leaves any existing alert_grade_content table untouched, whatever
                // columns it has.
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS alert_grade_content (
                        alert_id TEXT NOT NULL PRIMARY KEY,
                        alert_updated_at TEXT NOT NULL,
                        content_json TEXT NOT NULL
                    )
                    """.trimIndent()
                )
            }
        }

        /**
         * v4 → v5 migration.
         *
         * Adds `agency_names_json` to `alerts` and `bands_json` to `alert_grade_content`, both
         * JSON objects defaulting to `{}`.
         */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite only accepts ADD COLUMN ... NOT NULL when a non-null default is given.
                // Existing rows read '{}'.
                database.execSQL("ALTER TABLE alerts ADD COLUMN agency_names_json TEXT NOT NULL DEFAULT '{}'")
                // Existing grade-content rows read '{}' for bands_json.
                database.execSQL("ALTER TABLE alert_grade_content ADD COLUMN bands_json TEXT NOT NULL DEFAULT '{}'")
            }
        }

        /**
         * v5 -> v6 migration.
         *
         * Adds `images_json`, a JSON array of image references defaulting to `[]`.
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing alerts read '[]' for images_json.
                database.execSQL("ALTER TABLE alerts ADD COLUMN images_json TEXT NOT NULL DEFAULT '[]'")
            }
        }

        /**
         * v6 → v7 migration.
         *
         * Adds the nullable `relevance` column to `alerts`. Purely additive (no backfill).
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column is nullable, so existing alerts read NULL.
                database.execSQL("ALTER TABLE alerts ADD COLUMN relevance TEXT")
            }
        }

        /**
         * All migrations the database ships with.
         */
        val MIGRATIONS: Array<Migration> = arrayOf(
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7
        )
    }
}
