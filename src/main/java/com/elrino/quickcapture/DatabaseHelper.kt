/*
 * Creates and migrates the SQLite notes table, and its companion holds the column names that
 * queries reuse. onCreate builds the version 3 schema in one statement, while onUpgrade adds the
 * four later columns to databases older than 3, so both paths end up with these columns.
 */
package com.elrino.quickcapture

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        const val DB_NAME = "quickcapture.db"
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old version, so a new
         * column needs both an onCreate entry and a guarded ALTER.
         */
        const val DB_VERSION = 3
        const val TABLE = "notes"
        const val COL_ID = "id"
        const val COL_CONTENT = "content"
        const val COL_TAG = "tag"
        const val COL_CREATED_AT = "created_at"
        const val COL_LOCKED_HASH = "locked_hash"
        const val COL_IS_DELETED = "is_deleted"
        const val COL_DELETED_AT = "deleted_at"
        const val COL_IS_PINNED = "is_pinned"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE $TABLE (
                $COL_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COL_CONTENT TEXT NOT NULL,
                $COL_TAG TEXT NOT NULL DEFAULT '随手',
                $COL_CREATED_AT INTEGER NOT NULL UNIQUE,
                $COL_LOCKED_HASH TEXT,
                $COL_IS_DELETED INTEGER NOT NULL DEFAULT 0,
                $COL_DELETED_AT INTEGER NOT NULL DEFAULT 0,
                $COL_IS_PINNED INTEGER NOT NULL DEFAULT 0
            )
        """)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // One block covers every version below 3, so both 1→3 and 2→3 run all four ALTERs. SQLite
        // only allows ADD COLUMN with NOT NULL when a default is given, which is why each has
        // DEFAULT 0.
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE $TABLE ADD COLUMN $COL_LOCKED_HASH TEXT")
            db.execSQL("ALTER TABLE $TABLE ADD COLUMN $COL_IS_DELETED INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE $TABLE ADD COLUMN $COL_DELETED_AT INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE $TABLE ADD COLUMN $COL_IS_PINNED INTEGER NOT NULL DEFAULT 0")
        }
    }
}
