/*
 * Tests the main note list against three notes with distinct tags and createdAt values of 1000,
 * 2000 and 3000, inserted before each test. shown reports which of those three texts are visible,
 * so filtering, deletion and undo are checked by what stays on screen as well as by the
 * repository. Deleted notes go to the trash, which getDeletedNotes checks, and are restored
 * through the snackbar's undo action.
 */
package com.elrino.quickcapture

import android.content.ClipboardManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainScreenTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun notes() {
        repo.insert(Note(content = "<p>买牛奶</p>", tag = "待办", createdAt = 1000))
        repo.insert(Note(content = "<p>写周报</p>", tag = "工作", createdAt = 2000))
        repo.insert(Note(content = "<p>新点子</p>", tag = "灵感", createdAt = 3000))
        // The permission is granted before MainActivity starts, so its startup records no
        // permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
    }

    /**
     * The result always follows this list's order, not the order on screen.
     */
    private fun shown() = listOf("买牛奶", "写周报", "新点子").filter { main.hasText(it) }

    private fun undo() {
        settle()
        // The undo action is found by the Material snackbar action ID within the window's decor
        // view.
        main.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        settle()
    }

    @Test
    fun searchAndTagFilterNarrowTheList() {
        assertEquals(listOf("买牛奶", "写周报", "新点子"), shown())
        main.typeSearch("周报")
        assertEquals(listOf("写周报"), shown())
        main.typeSearch("")
        main.click("灵感")
        assertEquals(listOf("新点子"), shown())
        // Search and tag filter combine: "牛奶" under the 灵感 tag matches nothing, so the empty-list
        // text is shown.
        main.typeSearch("牛奶")
        assertTrue(shown().isEmpty() && main.hasText("还没有笔记"))
        main.typeSearch(""); main.click("全部")
        assertEquals(3, shown().size)
    }

    @Test
    fun noteMenuPinsCopiesSharesAndDeletesWithUndo() {
        main.longClick("买牛奶"); dialogItem("置顶")
        // After pinning, the note comes first in the repository and a pinned label appears.
        assertTrue(repo.getAll().first().isPinned && main.hasText("置顶"))

        main.longClick("买牛奶"); dialogItem("复制内容")
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("买牛奶", clip.getItemAt(0).text.toString())

        main.longClick("买牛奶"); dialogItem("分享")
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent, whose text is the note's content with the HTML
        // tags removed.
        assertEquals("买牛奶", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))

        main.longClick("买牛奶"); dialogItem("删除"); dialogButton(BUTTON_POSITIVE)
        assertEquals(listOf("写周报", "新点子"), shown())
        assertEquals(1, repo.getDeletedNotes().size)
        undo()
        waitFor { shown().size == 3 }
    }

    @Test
    fun multiSelectDeletesWithUndoAndBackLeaves() {
        main.longClick("写周报"); dialogItem("多选")
        assertTrue(main.hasText("已选 1 条"))
        main.click("新点子")
        assertTrue(main.hasText("已选 2 条"))
        // Select-all toggles: with 2 selected it selects all 3, and a second click clears the
        // selection to 0.
        main.click("全选")
        assertTrue(main.hasText("已选 3 条"))
        main.click("全选")
        assertTrue(main.hasText("已选 0 条"))
        // In selection mode a click toggles an item, so two notes are selected and deleted, and
        // one is left.
        main.click("买牛奶"); main.click("写周报")
        main.click("删除"); dialogButton(BUTTON_POSITIVE)
        assertEquals(listOf("新点子"), shown())
        assertFalse(main.hasText("已选"))
        undo()
        waitFor { shown().size == 3 }

        main.longClick("写周报"); dialogItem("多选")
        // Back in selection mode leaves selection mode without finishing the activity.
        @Suppress("DEPRECATION") main.onBackPressed()
        settle()
        assertFalse(main.hasText("已选") || main.isFinishing)
    }

    @Test
    fun statsTabShowsStoredCounts() {
        repo.insert(Note(content = "今天", tag = "工作", createdAt = System.currentTimeMillis()))
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        main.click("统计")
        waitFor { main.hasText("共 4 条笔记") }
        assertTrue(main.hasText("工作  2") && main.hasText("待办  1"))
        // Only the note dated now falls in the last of the seven daily buckets. The three notes at
        // 1000 to 3000 ms since the epoch are far outside the window, giving 0,0,0,0,0,0,1.
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 1), repo.getDailyCounts(7))
        main.click("笔记")
        // The list holds four notes, but shown only tracks the three original texts, hence the
        // plus one.
        assertEquals(4, shown().size + 1)
    }

    @Test
    fun barAndTagEntryOpenTheirScreens() {
        main.click("回收站")
        assertEquals(TrashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.click("设置")
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.click("＋ 管理")
        assertEquals(TagManageActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.click("登录")
        assertTrue(shadowOf(main).nextStartedActivity.getBooleanExtra("force_login", false))
    }
}
