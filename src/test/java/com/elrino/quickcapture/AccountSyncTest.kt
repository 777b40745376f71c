/*
 * Drives the login screen and the main screen's cloud sync under Robolectric. Each test checks
 * what an action leaves behind: toasts, the activity started next, the stored login, the local
 * repository and the notes held in the cloud. Tests that need an account create one with
 * loginNewAccount. Cloud state is seeded directly with ApiClient.uploadNotes, whose callback sets
 * a local flag the test waits on before going on. Results of network actions are awaited with
 * waitFor rather than asserted straight after a click.
 */
package com.elrino.quickcapture

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import com.elrino.quickcapture.databinding.ActivityLoginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AccountSyncTest : AppTest() {
    /**
     * Runs LoginActivity through setup and binds the content frame's first child, which is the
     * inflated layout root, so tests can click its views directly.
     */
    private fun login(): Pair<LoginActivity, ActivityLoginBinding> {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        return activity to ActivityLoginBinding.bind(activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
    }

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call checks the
     * next recorded start. A null intent or component makes the comparison false instead of
     * throwing.
     */
    private fun startedMain(activity: LoginActivity) =
        shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name

    @Test
    fun loginRejectsBlankFieldsAndWrongPassword() {
        // logout drops the session that loginNewAccount opened, so the login screen stays open
        // instead of forwarding the way a saved login does in the skip test.
        val name = loginNewAccount(); ApiClient.logout()
        val (activity, b) = login()
        b.btnLogin.performClick()
        assertEquals("请填写用户名和密码", toast())
        b.etUsername.setText(name); b.etPassword.setText("wrong")
        b.btnLogin.performClick()
        waitFor { toast() == "密码错误" }
        // After a rejected password the login button is enabled again for the next attempt.
        assertTrue(b.btnLogin.isEnabled)
        b.etPassword.setText("pw")
        b.btnLogin.performClick()
        waitFor { activity.isFinishing }
        assertTrue(startedMain(activity))
        assertEquals(name, ApiClient.username)
    }

    @Test
    fun registerLogsInAndOpensMain() {
        val (activity, b) = login()
        b.etUsername.setText("new" + System.nanoTime()); b.etPassword.setText("secret")
        b.btnRegister.performClick()
        waitFor { activity.isFinishing }
        assertEquals("注册成功", toast())
        assertTrue(ApiClient.isLoggedIn() && startedMain(activity))
    }

    @Test
    fun skipAndSavedLoginGoStraightToMain() {
        val (first, b) = login()
        b.btnSkip.performClick()
        assertTrue(startedMain(first))
        // A second login screen opened after skipping finishes itself at once and starts
        // MainActivity, so the skip choice is kept between screens.
        assertTrue(login().first.let { it.isFinishing && startedMain(it) })

        // Setting skip_login back to false keeps the next login screen open; once an account is
        // logged in, the screen forwards again.
        app.getSharedPreferences("qc_settings", 0).edit().putBoolean("skip_login", false).commit()
        assertFalse(login().first.isFinishing)
        loginNewAccount()
        assertTrue(login().first.let { it.isFinishing && startedMain(it) })
    }

    @Test
    fun uploadShowsCountAndStopsWhenFull() {
        loginNewAccount()
        repo.insert(Note(content = "a", createdAt = 1000)); repo.insert(Note(content = "b", createdAt = 2000))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.hasText("上传(0/5)") }
        main.click("上传(0/5)")
        waitFor { toast() == "上传成功 (2/5)" }
        waitFor { main.hasText("上传(2/5)") }

        (3..6).forEach { repo.insert(Note(content = "n$it", createdAt = it * 1000L)) }
        main.click("上传(2/5)")
        waitFor { toast() == "上传成功 (5/5)" && main.hasText("上传(5/5)") }
        // The disabled state is read from the Compose semantics of the node labelled with the full
        // count, so the cap is checked on the button itself.
        assertTrue(SemanticsProperties.Disabled in main.node("上传(5/5)").config)
        assertEquals(5, cloudNotes().size)
    }

    @Test
    fun downloadMergesByCreatedAt() {
        loginNewAccount()
        repo.insert(Note(content = "local", createdAt = 1000))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        main.click("下载")
        // Before anything has been uploaded, download reports an empty cloud.
        waitFor { toast() == "云端无数据" }

        var done = false
        ApiClient.uploadNotes(listOf(Note(content = "cloud", createdAt = 1000, isPinned = true),
            Note(content = "other", tag = "工作", createdAt = 2000))) { done = true }
        waitFor { done }
        main.click("下载")
        waitFor { toast() == "下载完成 (2条)" }
        // The local note and the first cloud note share createdAt 1000, so the merge yields two
        // notes, not three. The cloud copy replaces the local one, along with its pinned flag, and
        // the note at 2000 is added after it.
        val notes = repo.getAll()
        assertEquals(listOf("cloud", "other"), notes.map { it.content })
        assertTrue(notes[0].isPinned)
        waitFor { main.hasText("other") }
    }

    @Test
    fun startupSyncAddsOnlyNotesNotStored() {
        loginNewAccount()
        var done = false
        ApiClient.uploadNotes(listOf(Note(content = "cloud", createdAt = 1000),
            Note(content = "new", createdAt = 2000))) { done = true }
        waitFor { done }
        // The local note shares createdAt 1000 with a cloud note. Startup sync therefore adds only
        // the cloud note at 2000, keeps the local content, and ends with two notes.
        repo.insert(Note(content = "local", createdAt = 1000))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { repo.getTotalCount() == 2 }
        assertEquals(setOf("local", "new"), repo.getAll().map { it.content }.toSet())
    }

    @Test
    fun savingInEditorPushesLockState() {
        loginNewAccount()
        val id = repo.insert(Note(content = "secret", createdAt = 1000))
        var done = false
        ApiClient.uploadNotes(repo.getAll()) { done = true }
        waitFor { done }
        val editor = Robolectric.buildActivity(EditActivity::class.java,
            Intent(app, EditActivity::class.java).putExtra("note_id", id)).setup().get()
        // The lock set in the editor's dialog must reach the cloud on save. The single cloud
        // note's lockedHash is compared with the SHA-256 of the password typed in the dialog.
        editor.findViewById<android.view.View>(R.id.btnLock).performClick()
        dialogInput().setText("1234")
        dialogButton(android.content.DialogInterface.BUTTON_POSITIVE)
        editor.findViewById<android.view.View>(R.id.btnSave).performClick()
        waitFor { cloudNotes().single().lockedHash == AppUtil.sha256("1234") }
    }
}
