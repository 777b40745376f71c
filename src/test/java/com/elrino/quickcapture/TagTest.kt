/*
 * Drives TagManageActivity through its add dialog and delete control, and checks each place the
 * tag list reaches: the management rows, TagManager's colours, the chips of a new note's editor
 * and the text of MainActivity's Compose screen. rows reads the views afresh on each call, so
 * checks see the list as rebuilt after a dialog closes.
 */
package com.elrino.quickcapture

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elrino.quickcapture.databinding.ActivityEditBinding
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TagTest : AppTest() {
    /**
     * Built on first use, so each test opens the management screen once and works on that same
     * instance.
     */
    private val manage by lazy { Robolectric.buildActivity(TagManageActivity::class.java).setup().get() }
    private val rows get() = manage.findViewById<LinearLayout>(R.id.llTags).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as ViewGroup } }

    private fun names() = rows.map { (it.getChildAt(0) as TextView).text.toString() }

    private fun add(name: String) {
        manage.findViewById<android.view.View>(R.id.btnAddTag).performClick()
        dialogInput().setText(name)
        dialogButton(BUTTON_POSITIVE)
    }

    private fun editorChips(): List<Chip> {
        val editor = Robolectric.buildActivity(EditActivity::class.java, Intent(app, EditActivity::class.java)).setup().get()
        // The layout's root is the first child of the content frame; binding it reaches the chip
        // group through its generated field.
        val b = ActivityEditBinding.bind(editor.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        return (0 until b.chipGroup.childCount).map { b.chipGroup.getChildAt(it) as Chip }
    }

    @Test
    fun addRefusesBlankAndExistingAndKeepsFallbackLast() {
        assertEquals(listOf("工作", "灵感", "待办", "随手"), names())
        // The fallback tag 随手 stays last and its row holds only the name view, while the other
        // rows carry a second child that deletes the tag.
        assertEquals(1, rows.last().childCount)
        add("  ")
        assertEquals("标签名不能为空", toast())
        add("工作")
        assertEquals("标签已存在", toast())
        add("读书")
        assertEquals(listOf("工作", "灵感", "待办", "读书", "随手"), names())
        assertEquals(R.color.primary, TagManager.tagColorRes("读书"))
        assertEquals(R.color.chipTodoBg, TagManager.tagBgColorRes("待办"))

        val chips = editorChips()
        assertEquals(listOf("工作", "灵感", "待办", "读书", "随手"), chips.map { it.text.toString() })
        // A new note starts on the fallback tag.
        assertTrue(chips.last().isChecked)
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        assertTrue(main.hasText("读书"))
    }

    @Test
    fun deletedTagLeavesListsButNotNotes() {
        repo.insert(Note(content = "一本书", tag = "灵感", createdAt = 1000))
        (rows[1].getChildAt(1) as TextView).performClick()
        assertEquals(listOf("工作", "灵感", "待办", "随手"), names())
        dialogButton(BUTTON_POSITIVE)
        assertEquals(listOf("工作", "待办", "随手"), names())
        assertFalse("灵感" in editorChips().map { it.text.toString() })
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // The note still shows its old tag; cutting at " 01-" drops the rest of the row's text
        // from that point, so only content and tag are compared.
        assertEquals(listOf("一本书 灵感"), main.nodes().map { it.text() }.filter { "一本书" in it }.map { it.substringBefore(" 01-") })
        assertFalse(main.nodes().any { it.text() == "灵感" })
        assertEquals("灵感", repo.getAll().single().tag)
    }
}
