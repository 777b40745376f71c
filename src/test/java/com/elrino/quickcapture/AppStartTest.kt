/*
 * Launches LoginActivity under Robolectric and checks the texts of its login and register buttons
 * and its username hint. It then draws the whole window into an ARGB_8888 bitmap and writes it at
 * full quality as a PNG to target/login.png.
 */
package com.elrino.quickcapture

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

/** Starts the app as the launcher does, with the stand-in servers, and saves the screen as a PNG. */
class AppStartTest : AppTest() {
    @Test
    fun launcherShowsLoginScreen() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val b = com.elrino.quickcapture.databinding.ActivityLoginBinding.bind(
            activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
        assertEquals("登录", b.btnLogin.text.toString())
        assertEquals("注册", b.btnRegister.text.toString())
        assertEquals("用户名", b.etUsername.hint.toString())

        val root = activity.window.decorView
        // The bitmap takes the decor view's size after setup's layout pass; a zero width or height
        // would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/login.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
