/*
 * Tests the settings screen: the account line and logout, dark mode, the notification and boot
 * switches, the entries to other screens, and clearing notes. controller always holds the
 * SettingsActivity built last, and shown binds from it again on each call rather than keeping a
 * binding. Preferences are read straight from qc_settings to check what each switch stored.
 */
package com.elrino.quickcapture

import android.content.DialogInterface.BUTTON_POSITIVE
import androidx.appcompat.app.AppCompatDelegate
import com.elrino.quickcapture.databinding.ActivitySettingsBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class SettingsTest : AppTest() {
    private lateinit var controller: ActivityController<SettingsActivity>
    private val prefs get() = app.getSharedPreferences("qc_settings", 0)

    private fun settings(): ActivitySettingsBinding {
        controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        return shown()
    }

    /** The views of the screen now shown, which the dark mode switch recreates. */
    private fun shown() =
        ActivitySettingsBinding.bind(controller.get().findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))

    @Test
    fun accountLineAndLogout() {
        var b = settings()
        assertEquals("未登录", b.tvAccountInfo.text.toString())
        assertFalse(b.btnLogout.isEnabled)
        // Without a login, logout is disabled and drawn at 0.4 alpha.
        assertEquals(0.4f, b.btnLogout.alpha)

        val name = loginNewAccount()
        // The screen is built again after logging in, so the account line is read with the session
        // present.
        b = settings()
        assertEquals("${name}（已登录）", b.tvAccountInfo.text.toString())
        b.btnLogout.performClick(); dialogButton(BUTTON_POSITIVE)
        assertFalse(ApiClient.isLoggedIn())
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun darkModeTurnsScreensDarkAndBack() {
        settings().swDarkMode.performClick()
        settle()
        assertTrue(prefs.getBoolean("dark_mode", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The bg color resolves by night mode: 0xFF111827 while dark mode is on, and 0xFFF5F7FA
        // after switching back. Each check uses a freshly built StatsActivity.
        assertEquals(0xFF111827.toInt(), Robolectric.buildActivity(StatsActivity::class.java).setup().get().getColor(R.color.bg))

        shown().swDarkMode.performClick()
        settle()
        assertFalse(prefs.getBoolean("dark_mode", true))
        assertEquals(0xFFF5F7FA.toInt(), Robolectric.buildActivity(StatsActivity::class.java).setup().get().getColor(R.color.bg))
    }

    @Test
    fun switchesStoreTheirSettingsAndDriveTheService() {
        val b = settings()
        assertTrue(b.swNotification.isChecked && b.swBoot.isChecked)
        b.swNotification.performClick()
        assertFalse(prefs.getBoolean("notification_enabled", true))
        // Switching notifications off stops CaptureService, and switching them on again restarts
        // it.
        assertEquals(CaptureService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        b.swNotification.performClick()
        assertEquals(CaptureService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        b.swBoot.performClick()
        // The boot switch only stores its setting; no service start or stop is checked here.
        assertFalse(prefs.getBoolean("boot_enabled", true))
    }

    @Test
    fun entriesOpenScreensAndShowVersion() {
        val b = settings()
        assertEquals("当前版本 v1.0.0", b.tvVersion.text.toString())
        b.btnTagManage.performClick()
        assertEquals(TagManageActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        b.btnStats.performClick()
        assertEquals(StatsActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun clearingNotesEmptiesTheMainList() {
        repo.insert(Note(content = "要清掉", createdAt = 1000))
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        assertTrue(main.get().hasText("要清掉"))
        // Main is paused while settings clears the notes and resumed afterwards, so the test
        // checks that the list reflects the change after resume.
        main.pause()
        settings().btnClearNotes.performClick()
        // Nothing is removed until the confirm dialog's positive button is pressed.
        assertEquals(1, repo.getTotalCount())
        dialogButton(BUTTON_POSITIVE)
        assertEquals(0, repo.getTotalCount())
        main.resume()
        waitFor { !main.get().hasText("要清掉") }
        assertTrue(main.get().hasText("还没有笔记"))
    }
}
