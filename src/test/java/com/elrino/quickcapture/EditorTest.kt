/*
 * Tests the note editor: creating and editing notes from the main list, rich-text formatting,
 * locking, and whether a closed editor can be garbage collected. Editors opened from the main
 * screen are built from the intent main recorded, so both that intent's extras and the result sent
 * back to main are exercised. The stored content is HTML, as the checks on saved text show.
 * Formatting is verified by reopening the note and reading the spans of the reloaded text.
 */
package com.elrino.quickcapture

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Typeface
import android.os.SystemClock
import android.text.InputType
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import com.elrino.quickcapture.databinding.ActivityEditBinding
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class EditorTest : AppTest() {
    private fun main(): MainActivity {
        // Granting the permission up front means main records no permission request, so the next
        // started-for-result intent is the editor's.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }
    }

    private fun editor(intent: Intent): Pair<EditActivity, ActivityEditBinding> {
        val activity = Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
        return activity to ActivityEditBinding.bind(activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
    }

    private lateinit var started: Intent

    /** Opens the editor as the main screen's action does, and returns it with the main screen. */
    private fun openFromMain(main: MainActivity, text: String): Pair<EditActivity, ActivityEditBinding> {
        main.click(text)
        // The intent is kept in started so that a test can later return a result to main for this
        // same request.
        started = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(EditActivity::class.java.name, started.component!!.className)
        return editor(started)
    }

    private fun setPassword(b: ActivityEditBinding, password: String) {
        b.btnLock.performClick()
        dialogInput().setText(password)
        dialogButton(BUTTON_POSITIVE)
    }

    @Test
    fun newNoteGetsChosenTagAndIsListed() {
        val main = main()
        val (_, b) = openFromMain(main, "＋")
        // The chips list the tags in TagManager's order, and the last chip is preselected for a
        // new note.
        val chips = (0 until b.chipGroup.childCount).map { b.chipGroup.getChildAt(it) as Chip }
        assertEquals(TagManager.getTags(app), chips.map { it.text.toString() })
        assertTrue(chips.last().isChecked)
        // Save stays disabled for empty and whitespace-only text and becomes enabled once real
        // text is entered.
        assertFalse(b.btnSave.isEnabled)
        b.etContent.setText("   ")
        assertFalse(b.btnSave.isEnabled)
        b.etContent.setText("买牛奶")
        assertTrue(b.btnSave.isEnabled)
        // Clicking the first chip changes the note's tag to the first entry of the tag list, which
        // the repository check confirms.
        chips.first().performClick()
        b.btnSave.performClick()

        val note = repo.getAll().single()
        assertEquals("工作", note.tag)
        assertTrue(note.content.startsWith("<p") && "买牛奶" in note.content)
        // The test waits for the new note to be listed only after main receives RESULT_OK for the
        // recorded request.
        shadowOf(main).receiveResult(started, android.app.Activity.RESULT_OK, null)
        waitFor { main.hasText("买牛奶") }
    }

    @Test
    fun existingNoteOpensChangesAndSaves() {
        repo.insert(Note(content = "<p>旧内容</p>", tag = "灵感", createdAt = 1000))
        val (editor, b) = openFromMain(main(), "旧内容")
        assertEquals(editor.getString(R.string.edit_note), b.tvTitle.text.toString())
        assertEquals("旧内容", b.etContent.text.toString().trim())
        assertTrue((0 until b.chipGroup.childCount).map { b.chipGroup.getChildAt(it) as Chip }.single { it.isChecked }.text == "灵感")
        b.etContent.setText("新内容")
        b.btnSave.performClick()
        val note = repo.getAll().single()
        assertEquals("新内容", AppUtil.stripHtml(note.content))
        assertEquals("灵感", note.tag)
        assertTrue(editor.isFinishing)
    }

    @Test
    fun formattingOnSelectionAndAsTypingModeSurvivesSave() {
        val (_, b) = editor(Intent(app, EditActivity::class.java))
        b.etContent.setText("hello world")
        // In "hello world", range 0..5 gets all five styles. Range 6..11 gets bold, which clear
        // formatting then removes again. With the cursor at 11, italic is armed, so the "!" typed
        // at 11 ends up as an italic span over 11..12.
        b.etContent.setSelection(0, 5)
        listOf(b.btnBold, b.btnItalic, b.btnUnderline, b.btnStrike, b.btnMono).forEach { it.performClick() }
        b.etContent.setSelection(6, 11)
        b.btnBold.performClick(); b.btnClearFmt.performClick()
        b.etContent.setSelection(11)
        b.btnItalic.performClick()
        b.etContent.text.insert(11, "!")
        b.btnSave.performClick()

        val (_, reopened) = editor(Intent(app, EditActivity::class.java).putExtra("note_id", repo.getAll().single().id))
        val text = reopened.etContent.text as Spanned
        // Keeps only spans that cover the whole start..end range, so a span over part of the range
        // does not count.
        fun <T> spans(start: Int, end: Int, type: Class<T>) = text.getSpans(start, end, type).filter {
            text.getSpanStart(it) <= start && text.getSpanEnd(it) >= end }
        assertEquals(setOf(Typeface.BOLD, Typeface.ITALIC), spans(0, 5, StyleSpan::class.java).map { it.style }.toSet())
        assertEquals(1, spans(0, 5, UnderlineSpan::class.java).size)
        assertEquals(1, spans(0, 5, StrikethroughSpan::class.java).size)
        assertEquals("monospace", spans(0, 5, TypefaceSpan::class.java).single().family)
        assertTrue(spans(6, 11, StyleSpan::class.java).isEmpty())
        assertEquals(Typeface.ITALIC, spans(11, 12, StyleSpan::class.java).single().style)
    }

    /** Opens an editor, touches its text and closes it; returns a weak reference to the closed screen. */
    private fun touchAndClose(): java.lang.ref.WeakReference<EditActivity> {
        val controller = Robolectric.buildActivity(EditActivity::class.java, Intent(app, EditActivity::class.java)).setup()
        val content = controller.get().findViewById<android.widget.EditText>(R.id.etContent)
        val now = SystemClock.uptimeMillis()
        // A real down/up pair is sent to the content view so that its touch handling runs before
        // the screen is closed.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        content.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // The full pause, stop and destroy sequence runs before the weak reference is taken. After
        // that, only references held elsewhere can keep the activity alive.
        return java.lang.ref.WeakReference(controller.pause().stop().destroy().get())
    }

    @Test
    fun closedEditorIsNotKeptByTheSharedScroller() {
        val closed = touchAndClose()
        settle()
        // gc is requested on every poll. The test passes once the weak reference is cleared, and
        // anything still holding the destroyed editor keeps it waiting.
        waitFor { System.gc(); closed.get() == null }
    }

    @Test
    fun lockNeedsRightPasswordAndEyeShowsIt() {
        val (_, b) = editor(Intent(app, EditActivity::class.java))
        b.etContent.setText("秘密")
        setPassword(b, "")
        b.btnLock.performClick()
        val input = dialogInput()
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, input.inputType and InputType.TYPE_MASK_VARIATION)
        val now = SystemClock.uptimeMillis()
        // An ACTION_UP two pixels inside the field's right edge switches the input from hidden to
        // visible password.
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, input.width - 2f, 5f, 0))
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, input.inputType and InputType.TYPE_MASK_VARIATION)
        input.setText("1234")
        dialogButton(BUTTON_POSITIVE)
        assertEquals("已加锁", toast())

        // Once the note is locked, the lock button asks for the password. A wrong one is refused
        // and the right one unlocks, so the saved note has no lock hash.
        setPassword(b, "0000")
        assertEquals("密码错误", toast())
        setPassword(b, "1234")
        assertEquals("已解锁", toast())
        b.btnSave.performClick()
        assertNull(repo.getAll().single().lockedHash)
    }

    @Test
    fun lockedNoteAsksPasswordBeforeOpening() {
        repo.insert(Note(content = "<p>x</p>", createdAt = 1000, lockedHash = AppUtil.sha256("pw")))
        val main = main()
        // A locked note is listed under a placeholder text. Clicking it asks for the password, and
        // with a wrong one nothing is started.
        main.click("内容已锁定")
        dialogInput().setText("bad")
        dialogButton(BUTTON_POSITIVE)
        assertEquals("密码错误", toast())
        assertNull(shadowOf(main).nextStartedActivityForResult)
        main.click("内容已锁定")
        dialogInput().setText("pw")
        dialogButton(BUTTON_POSITIVE)
        // The right password starts the editor with the note's id, which is 1 for the only note
        // inserted.
        assertEquals(1L, shadowOf(main).nextStartedActivityForResult.intent.getLongExtra("note_id", 0))
    }
}
