/*
 * Reads and writes the SQLite "notes" table through one writable database opened when the
 * repository is created. Deleting only marks a row as trashed with is_deleted and deleted_at.
 * Normal reads skip trashed rows, and only permanentDelete and cleanOldTrash remove rows. The
 * cloud merge methods treat created_at as a note's identity, because local ids differ. A lock is
 * stored as a hash and compared against AppUtil.sha256 of the entered password.
 */
package com.elrino.quickcapture

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

class NoteRepository(context: Context) {
    private val db: SQLiteDatabase = DatabaseHelper(context).writableDatabase

    fun insert(note: Note): Long {
        val cv = ContentValues().apply {
            put("content", note.content)
            put("tag", note.tag)
            put("created_at", note.createdAt)
            put("locked_hash", note.lockedHash)
            put("is_pinned", if (note.isPinned) 1 else 0)
        }
        // The id is not supplied, so SQLite assigns it. is_deleted and deleted_at are left to
        // their column defaults. A constraint conflict skips the row instead of throwing.
        return db.insertWithOnConflict("notes", null, cv, SQLiteDatabase.CONFLICT_IGNORE)
    }

    /**
     * Upserts by created_at. A matching row, even a trashed one, gets the incoming content, tag,
     * lock and pin state, but keeps its id and its deletion flags.
     */
    fun insertAll(notes: List<Note>) {
        for (n in notes) {
            val existing = findByCreatedAt(n.createdAt)
            if (existing != null) {
                updateFromCloud(existing.id, n)
            } else {
                insert(n)
            }
        }
    }

    /**
     * Adds only notes whose created_at appears in no row, trashed ones included. Rows that already
     * exist are left untouched.
     */
    fun insertNewOnly(notes: List<Note>) {
        for (n in notes) {
            if (findByCreatedAt(n.createdAt) == null) insert(n)
        }
    }

    /**
     * Writes content, tag and lock hash only. Pin state and created_at keep their stored values.
     * Returns the number of rows changed.
     */
    fun update(note: Note) =
        db.update("notes", ContentValues().apply {
            put("content", note.content)
            put("tag", note.tag)
            put("locked_hash", note.lockedHash)
        }, "id=?", arrayOf(note.id.toString()))

    /**
     * deleted_at records the current time, and cleanOldTrash later measures retention from it.
     */
    fun delete(id: Long) {
        db.update("notes", ContentValues().apply {
            put("is_deleted", 1)
            put("deleted_at", System.currentTimeMillis())
        }, "id=?", arrayOf(id.toString()))
    }

    /**
     * Passing null stores SQL NULL, which removes the lock.
     */
    fun setLock(id: Long, hash: String?) {
        db.update("notes", ContentValues().apply { put("locked_hash", hash) }, "id=?", arrayOf(id.toString()))
    }

    /**
     * A missing row or a null or empty stored hash counts as no lock, so the method returns true
     * without hashing the password.
     */
    fun checkLockPassword(id: Long, password: String): Boolean {
        val cursor = db.query("notes", arrayOf("locked_hash"), "id=?", arrayOf(id.toString()), null, null, null)
        var storedHash: String? = null
        if (cursor.moveToFirst()) storedHash = cursor.getString(0)
        cursor.close()
        if (storedHash.isNullOrEmpty()) return true
        return storedHash == AppUtil.sha256(password)
    }

    /**
     * Counts as locked only when the row exists and locked_hash is not NULL.
     */
    fun isNoteLocked(id: Long): Boolean {
        val cursor = db.query("notes", arrayOf("locked_hash"), "id=?", arrayOf(id.toString()), null, null, null)
        val locked = cursor.moveToFirst() && !cursor.isNull(0)
        cursor.close()
        return locked
    }

    /**
     * Trashed notes come back with the most recently deleted first.
     */
    fun getDeletedNotes(): List<Note> = queryNotes("is_deleted=1", null, "deleted_at DESC")

    /**
     * Resetting deleted_at to 0 also keeps the row out of cleanOldTrash's deleted_at>0 filter if
     * it is trashed again without a timestamp.
     */
    fun restoreNote(id: Long) {
        db.update(
            "notes", ContentValues().apply { put("is_deleted", 0); put("deleted_at", 0) }, "id=?", arrayOf(id.toString())
        )
    }

    fun restoreAll() {
        db.update(
            "notes", ContentValues().apply { put("is_deleted", 0); put("deleted_at", 0) }, "is_deleted=1", null
        )
    }

    fun permanentDelete(id: Long) {
        db.delete("notes", "id=?", arrayOf(id.toString()))
    }

    /** Delete trash items older than retentionMs (7 days by default) */
    fun cleanOldTrash(retentionMs: Long = 7L * 24 * 3600 * 1000) {
        // With the default of 604,800,000 ms, rows trashed more than seven days ago are removed.
        // Rows whose deleted_at is 0 are never removed here.
        val cutoff = System.currentTimeMillis() - retentionMs
        db.delete("notes", "is_deleted=1 AND deleted_at>0 AND deleted_at<?", arrayOf(cutoff.toString()))
    }

    /**
     * Reads the current pin state through getById, which skips trashed rows, so a trashed or
     * unknown id does nothing.
     */
    fun togglePin(id: Long) {
        val note = getById(id) ?: return
        db.update("notes", ContentValues().apply { put("is_pinned", if (note.isPinned) 0 else 1) }, "id=?", arrayOf(id.toString()))
    }

    /**
     * A blank query adds no filter. Otherwise it is wrapped in % so that LIKE matches it anywhere
     * in the content. A blank tag or "全部" disables the tag filter. Pinned notes are listed first,
     * then the newest.
     */
    fun getAll(query: String = "", tag: String = ""): List<Note> {
        val where = mutableListOf("is_deleted=0")
        val args = mutableListOf<String>()
        if (query.isNotBlank()) { where.add("content LIKE ?"); args.add("%$query%") }
        if (tag.isNotBlank() && tag != "全部") { where.add("tag=?"); args.add(tag) }
        return queryNotes(where.joinToString(" AND "), args.toTypedArray(), "is_pinned DESC, created_at DESC")
    }

    /**
     * Trashed notes are not returned.
     */
    fun getById(id: Long): Note? {
        val cursor = db.query("notes", null, "id=? AND is_deleted=0", arrayOf(id.toString()), null, null, null)
        var note: Note? = null
        if (cursor.moveToFirst()) note = toNote(cursor)
        cursor.close()
        return note
    }

    fun getTotalCount(): Int {
        val cursor = db.rawQuery("SELECT COUNT(*) FROM notes WHERE is_deleted=0", null)
        var count = 0
        if (cursor.moveToFirst()) count = cursor.getInt(0)
        cursor.close()
        return count
    }

    /**
     * One entry per distinct tag of a non-trashed note, keyed by the tag text.
     */
    fun getTagCounts(): Map<String, Int> {
        val cursor = db.rawQuery("SELECT tag, COUNT(*) FROM notes WHERE is_deleted=0 GROUP BY tag", null)
        val map = mutableMapOf<String, Int>()
        while (cursor.moveToNext()) map[cursor.getString(0)] = cursor.getInt(1)
        cursor.close()
        return map
    }

    /** Get note counts per day for the last N days */
    fun getDailyCounts(days: Int = 7): List<Int> {
        // Index days-1 is today and index 0 is days-1 days ago. With days=7, rows from the partial
        // day exactly seven days back are fetched, but they get dayDiff 7 and idx -1, so they are
        // dropped.
        val now = System.currentTimeMillis()
        val dayMs = 86400000L
        val startTime = now - days * dayMs
        val cursor = db.rawQuery("SELECT created_at FROM notes WHERE is_deleted=0 AND created_at >= ?", arrayOf(startTime.toString()))
        val counts = IntArray(days)
        val today = startOfDay(now)
        while (cursor.moveToNext()) {
            val ts = cursor.getLong(0)
            // Rounded, since a day across a clock change is 23 or 25 hours long.
            val dayDiff = ((today - startOfDay(ts) + dayMs / 2) / dayMs).toInt()
            val idx = days - 1 - dayDiff
            if (idx in 0 until days) counts[idx]++
        }
        cursor.close()
        return counts.toList()
    }

    /**
     * Midnight in the device's default time zone and calendar.
     */
    private fun startOfDay(ts: Long): Long {
        val cal = java.util.Calendar.getInstance()
        cal.timeInMillis = ts
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0)
        cal.set(java.util.Calendar.MINUTE, 0)
        cal.set(java.util.Calendar.SECOND, 0)
        cal.set(java.util.Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    /**
     * Searches trashed rows too and returns the first match, so equal created_at values resolve to
     * one row.
     */
    private fun findByCreatedAt(createdAt: Long): Note? {
        val cursor = db.query("notes", null, "created_at=?", arrayOf(createdAt.toString()), null, null, null)
        var note: Note? = null
        if (cursor.moveToFirst()) note = toNote(cursor)
        cursor.close()
        return note
    }

    /**
     * Leaves id, created_at and the deletion flags unchanged.
     */
    private fun updateFromCloud(localId: Long, n: Note) {
        db.update("notes", ContentValues().apply {
            put("content", n.content)
            put("tag", n.tag)
            put("locked_hash", n.lockedHash)
            put("is_pinned", if (n.isPinned) 1 else 0)
        }, "id=?", arrayOf(localId.toString()))
    }

    private fun queryNotes(where: String?, args: Array<String>?, order: String): List<Note> {
        val cursor = db.query("notes", null, where, args, null, null, order)
        val list = mutableListOf<Note>()
        while (cursor.moveToNext()) list.add(toNote(cursor))
        cursor.close()
        return list
    }

    /**
     * Throws if any expected column is missing. Only locked_hash is read with NULL kept as null.
     */
    private fun toNote(cursor: android.database.Cursor) = Note(
        id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
        content = cursor.getString(cursor.getColumnIndexOrThrow("content")),
        tag = cursor.getString(cursor.getColumnIndexOrThrow("tag")),
        createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at")),
        lockedHash = getStringOrNull(cursor, cursor.getColumnIndexOrThrow("locked_hash")),
        isDeleted = cursor.getInt(cursor.getColumnIndexOrThrow("is_deleted")) == 1,
        deletedAt = cursor.getLong(cursor.getColumnIndexOrThrow("deleted_at")),
        isPinned = cursor.getInt(cursor.getColumnIndexOrThrow("is_pinned")) == 1
    )

    /**
     * Keeps SQL NULL apart from a stored string, so lockedHash can be null.
     */
    private fun getStringOrNull(cursor: android.database.Cursor, idx: Int): String? {
        return if (cursor.isNull(idx)) null else cursor.getString(idx)
    }
}
