/*
 * Tests note backup both through BackupHelper directly and through the settings screen's export,
 * import and clear buttons. pick answers every document picker with the same temp file, so an
 * export writes the file that a later import reads back. The sample notes carry HTML, an entity,
 * quotes, an emoji, a lock hash and the pinned flag. A round trip that drops or changes any of
 * these fails the equality checks.
 */
package com.elrino.quickcapture

import android.app.Activity.RESULT_OK
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import com.elrino.quickcapture.databinding.ActivitySettingsBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class BackupTest : AppTest() {
    /**
     * Each test instance gets its own temp file, which deleteOnExit removes when the JVM ends.
     */
    private val file = File.createTempFile("backup", ".qcbak").apply { deleteOnExit() }
    private val notes = listOf(
        Note(content = "<p>第一行<br>\n<b>粗</b> &amp; \"引号\" 😀</p>", tag = "读书", createdAt = 1000, lockedHash = AppUtil.sha256("pw"), isPinned = true),
        Note(content = "<p>plain</p>", tag = "随手", createdAt = 2000))

    private fun settings(): Pair<SettingsActivity, ActivitySettingsBinding> {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        return activity to ActivitySettingsBinding.bind(activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
    }

    /** Answers the document picker that the screen opened with the temp file. */
    private fun pick(activity: SettingsActivity) {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
    }

    /**
     * Types into the open dialog and confirms it. Export calls this twice, once for the password
     * and once for the repeat.
     */
    private fun password(text: String) { dialogInput().setText(text); dialogButton(BUTTON_POSITIVE) }

    private fun import() {
        val (activity, b) = settings()
        b.btnImport.performClick()
        pick(activity)
    }

    @Test
    fun plainTextKeepsEveryFieldAndRejectsOtherText() {
        assertEquals(notes, BackupHelper.parsePlainText(BackupHelper.buildPlainText(notes)))
        assertTrue(BackupHelper.parsePlainText("随便写的一段话").isEmpty())
        assertTrue(BackupHelper.parsePlainText("{\"notes\":[]}").isEmpty())
        val sealed = BackupHelper.encrypt("明文", "密码")
        assertTrue(sealed.startsWith("QCBAK1:"))
        assertEquals("明文" to null, BackupHelper.decrypt(sealed, "密码"))
        assertNull(BackupHelper.decrypt(sealed, "错的").first)
        // Cutting eight characters off the end of the sealed text makes decryption return no text,
        // just as a wrong password does.
        assertNull(BackupHelper.decrypt(sealed.dropLast(8), "密码").first)
        // A body that cannot be decoded gives back a non-empty error message as the second
        // element.
        assertTrue(BackupHelper.decrypt("QCBAK1:???", "密码").second!!.isNotEmpty())
    }

    @Test
    fun exportThenImportIntoEmptiedApp() {
        notes.forEach { repo.insert(it) }
        val (activity, b) = settings()
        b.btnExport.performClick(); password("")
        assertEquals("密码不能为空", toast())
        b.btnExport.performClick(); password("secret"); password("other")
        assertEquals("两次密码不一致", toast())
        b.btnExport.performClick(); password("secret"); password("secret")
        pick(activity)
        assertEquals("已加密导出 2 条笔记", toast())
        assertTrue(file.readText().startsWith("QCBAK1:"))

        // The notes are cleared first, so the imported count and contents can only come from the
        // file.
        b.btnClearNotes.performClick(); dialogButton(BUTTON_POSITIVE)
        import(); password("wrong")
        assertEquals("密码错误或备份文件已损坏", toast())
        assertTrue(repo.getAll().isEmpty())
        import(); password("secret")
        assertEquals("已导入 2 条笔记", toast())
        // Ids are zeroed because the repository assigns new ones on import. Both sides are sorted
        // by createdAt so that only field values are compared.
        assertEquals(notes.sortedBy { it.createdAt }, repo.getAll().map { it.copy(id = 0) }.sortedBy { it.createdAt })
        // The import also adds the notes' tags to the tag list; the two tags the sample notes
        // carry appear after the existing ones.
        assertEquals(listOf("工作", "灵感", "待办", "读书", "随手"), TagManager.getTags(app))
    }

    @Test
    fun plainBackupImportsWithoutPasswordAndOtherFilesAreRefused() {
        // A plain-text backup imports with no password dialog at all.
        file.writeText(BackupHelper.buildPlainText(notes))
        import()
        assertEquals("已导入 2 条笔记", toast())
        assertEquals(2, repo.getTotalCount())
        file.writeText("这不是备份")
        import()
        assertEquals("没有可导入的内容", toast())
    }
}
