package com.elrino.quickcapture

import android.app.NotificationManager
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class UpdateTest : AppTest() {
    private val settings by lazy { Robolectric.buildActivity(SettingsActivity::class.java).setup().get() }

    private fun title() = dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)?.text?.toString()
    private fun checkUpdate() = settings.findViewById<android.view.View>(R.id.btnCheckUpdate).performClick()

    @Test
    fun newerVersionDownloadsAndOffersInstall() {
        // The trailing newline is tidied away, so the title reads v1.1.0, and the CRLF line breaks
        // of the log come out as plain newlines in the message.
        Servers.update.latest = "v1.1.0\n"
        Servers.update.log = "1. 修复问题\r\n2. 更快"
        // A varied byte pattern, so the bytes read back through the install URI prove the whole
        // file was saved.
        Servers.update.apk = ByteArray(100_000) { it.toByte() }
        checkUpdate()
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals("发现新版本 v1.1.0", title())
        assertEquals("1. 修复问题\n2. 更快", message())
        assertTrue(dialog().getButton(BUTTON_NEGATIVE).text == "稍后")
        dialogButton(BUTTON_POSITIVE)
        waitFor { title() == "下载完成" }
        val done = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1002)
        assertEquals("更新下载完成", shadowOf(done).contentTitle)
        dialogButton(BUTTON_POSITIVE)

        val install = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed over as a content URI from the app's FileProvider.
        assertEquals("com.elrino.quickcapture.fileprovider", install.data!!.authority)
        assertArrayEquals(Servers.update.apk, app.contentResolver.openInputStream(install.data!!)!!.readBytes())
    }

    @Test
    fun sameVersionAndUnreachableServerSayWhenAsked() {
        Servers.update.latest = "1.0.0"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The sleep gives any check MainActivity starts on its own time to answer; an equal
        // version must stay silent then, with no toast or dialog.
        settle(); Thread.sleep(300); settle()
        assertNull(toast())
        assertNull(ShadowDialog.getLatestDialog())
        checkUpdate()
        waitFor { toast() == "已是最新版本 v1.0.0" }
        // With no version text the server answers 404, which the check reports as a failure.
        Servers.update.latest = null
        checkUpdate()
        waitFor { toast() == "检查更新失败，请稍后重试" }
    }

    @Test
    fun forcedUpdateCantBeDismissed() {
        // The full-width ［Q］ prefix marks the update as forced.
        Servers.update.latest = "［Q］1.2.0"
        Servers.update.apk = ByteArray(10)
        checkUpdate()
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals("发现新版本 v1.2.0", title())
        assertEquals("发现重要更新 v1.2.0，请立即更新。", message())
        // No Later button and no cancelling, and pressing download leaves the dialog showing while
        // the file comes in.
        assertFalse(dialog().getButton(BUTTON_NEGATIVE).isShown)
        assertFalse(shadowOf(dialog()).isCancelable)
        val forced = dialog()
        forced.getButton(BUTTON_POSITIVE).performClick()
        assertTrue(forced.isShowing)
        waitFor { title() == "下载完成" }
    }

    @Test
    fun closedScreenGetsNoDialog() {
        Servers.update.latest = "1.1.0"
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        controller.get().findViewById<android.view.View>(R.id.btnCheckUpdate).performClick()
        // The screen is destroyed while the check is still out; the sleep lets the answer arrive
        // before checking that no dialog was raised.
        controller.pause().stop().destroy()
        Thread.sleep(500); settle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun updateLogShowsLogOrSaysThereIsNone() {
        val button = settings.findViewById<android.view.View>(R.id.btnUpdateLog)
        button.performClick()
        waitFor { toast() == "暂无更新公告" }
        Servers.update.log = "新版公告"
        button.performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals("最新更新公告" to "新版公告", title() to message())
    }
}
