/*
 * Checks that a plain-text share aimed at this app resolves to EditActivity alone, which fills its
 * editor with the shared text, appends a second share delivered to the already open screen, and
 * saves the joined text as the only note.
 */
package com.elrino.quickcapture

import android.content.Intent
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class ShareTest : AppTest() {
    private fun send(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain")
        .setPackage(app.packageName).putExtra(Intent.EXTRA_TEXT, text)

    @Test
    fun sharedTextOpensEditorAndAppendsToOpenOne() {
        // setPackage limits the query to this app, and single() fails the test if no activity or
        // more than one takes the share.
        val target = app.packageManager.queryIntentActivities(send("x"), 0).single().activityInfo
        assertEquals(EditActivity::class.java.name, target.name)

        val controller = Robolectric.buildActivity(EditActivity::class.java,
            send("分享的文字").setClassName(app, target.name)).setup()
        val content = controller.get().findViewById<EditText>(R.id.etContent)
        assertEquals("分享的文字", content.text.toString())
        controller.newIntent(send("，再来一段"))
        assertEquals("分享的文字，再来一段", content.text.toString())
        controller.get().findViewById<android.view.View>(R.id.btnSave).performClick()
        assertEquals("分享的文字，再来一段", AppUtil.stripHtml(repo.getAll().single().content))
    }
}
