/*
 * Checks TrashActivity against the repository: deleted notes are listed newest first with tag and
 * time, single notes are restored or removed through a row's menu, the bulk buttons restore all or
 * empty the trash after confirming, and notes trashed over seven days ago are purged on opening.
 * Each check opens a fresh screen through trash and reads the RecyclerView's rows as shown.
 */
package com.elrino.quickcapture

import android.content.ContentValues
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elrino.quickcapture.databinding.ActivityTrashBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class TrashTest : AppTest() {
    private fun trash(): ActivityTrashBinding {
        val activity = Robolectric.buildActivity(TrashActivity::class.java).setup().get()
        settle()
        return ActivityTrashBinding.bind(activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
    }

    private fun rows(b: ActivityTrashBinding): List<String> = (0 until b.rvTrash.childCount).map {
        b.rvTrash.getChildAt(it).findViewById<TextView>(R.id.tvContent).text.toString() }

    private fun trashed(text: String): Long {
        val id = repo.insert(Note(content = text, tag = "工作", createdAt = text.hashCode().toLong()))
        repo.delete(id)
        // Moves Robolectric's clock a second on, so the next note trashed gets a later deletion
        // time and the newest-first order has something to sort by.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return id
    }

    @Test
    fun listsDeletedNotesNewestFirstAndRestoresOrDeletesOne() {
        trashed("早删的"); trashed("晚删的")
        // A note that was never deleted must not appear in the trash.
        repo.insert(Note(content = "未删除", createdAt = 1))
        val b = trash()
        assertEquals(listOf("晚删的", "早删的"), rows(b))
        val row = b.rvTrash.getChildAt(0)
        assertEquals("工作", row.findViewById<TextView>(R.id.tvTag).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.tvTime).text.isNotEmpty())
        assertEquals(View.GONE, b.emptyTrash.visibility)

        row.findViewById<View>(R.id.card).performClick(); dialogItem("恢复")
        waitFor { rows(b) == listOf("早删的") }
        assertEquals(setOf("未删除", "晚删的"), repo.getAll().map { it.content }.toSet())
        b.rvTrash.getChildAt(0).findViewById<View>(R.id.card).performClick(); dialogItem("彻底删除")
        // Two notes remain: the one never deleted and the one just restored.
        assertEquals(2, repo.getTotalCount())
        assertTrue(repo.getDeletedNotes().isEmpty())
        waitFor { rows(b).isEmpty() }
    }

    @Test
    fun bulkButtonsRestoreAllOrEmptyAfterConfirmation() {
        trashed("一"); trashed("二")
        val b = trash()
        b.btnEmptyTrash.performClick()
        // Pressing the button only asks; both notes stay until the dialog is confirmed.
        assertEquals(2, repo.getDeletedNotes().size)
        dialogButton(BUTTON_POSITIVE)
        assertTrue(repo.getDeletedNotes().isEmpty() && repo.getAll().isEmpty())
        assertEquals(View.VISIBLE, b.emptyTrash.visibility)
        // With the trash empty both bulk buttons are disabled, and the empty-trash button is also
        // dimmed to alpha 0.4.
        assertFalse(b.btnRestoreAll.isEnabled || b.btnEmptyTrash.isEnabled)
        assertEquals(0.4f, b.btnEmptyTrash.alpha)

        trashed("三"); trashed("四")
        val again = trash()
        again.btnRestoreAll.performClick()
        assertEquals(2, repo.getAll().size)
        assertEquals("已全部恢复", toast())
        waitFor { rows(again).isEmpty() }
    }

    @Test
    fun notesTrashedOverSevenDaysAgoArePurgedOnOpening() {
        val old = trashed("旧的"); trashed("新的")
        // Backdates one note's deleted_at straight in the notes table to eight days ago, past the
        // seven-day limit, so opening the trash must purge it; the count below shows it is gone
        // from the database, not just hidden.
        DatabaseHelper(app).writableDatabase.update("notes", ContentValues().apply {
            put("deleted_at", System.currentTimeMillis() - 8L * 24 * 3600 * 1000) }, "id=?", arrayOf(old.toString()))
        assertEquals(listOf("新的"), rows(trash()))
        assertEquals(1, repo.getDeletedNotes().size)
    }
}
