/*
 * Shows the sign-in screen and routes to the main screen. It passes through at once when a session
 * exists or the user chose to skip, unless the force_login extra asks for a fresh sign-in. Login
 * and register each validate both fields, disable their button, and call ApiClient. On success
 * they store the token and username, clear the skip flag, and open the main screen. On failure
 * they restore the button and show the server error or a default message.
 */
package com.elrino.quickcapture

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.elrino.quickcapture.databinding.ActivityLoginBinding

class LoginActivity : AppCompatActivity() {
    private lateinit var b: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode is applied before super.onCreate so the activity is created with the chosen
        // theme.
        AppUtil.applyNightMode(this); super.onCreate(savedInstanceState)
        b = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(b.root)
        // ApiClient is initialized here, before isLoggedIn and the login calls below use it.
        ApiClient.init(this)
        val prefs = getSharedPreferences("qc_settings", MODE_PRIVATE)
        val forceLogin = intent.getBooleanExtra("force_login", false)

        // Already logged in (skip if forcing re-login) or skipped → go straight to main
        if (!forceLogin && (ApiClient.isLoggedIn() || prefs.getBoolean("skip_login", false))) {
            startMain(); return
        }

        b.btnLogin.setOnClickListener {
            val u = b.etUsername.text.toString().trim()
            val p = b.etPassword.text.toString().trim()
            if (u.isEmpty() || p.isEmpty()) { Toast.makeText(this,"请填写用户名和密码",Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            // Disabling the button blocks repeated taps while a request is pending.
            b.btnLogin.isEnabled = false; b.btnLogin.text = "登录中…"
            ApiClient.login(u, p) { res ->
                if (res.ok) {
                    // A missing token is stored as an empty string.
                    ApiClient.saveLogin(res.token ?: "", u)
                    // Clearing the skip flag makes later launches depend on the saved login rather
                    // than the skip choice.
                    prefs.edit().putBoolean("skip_login", false).apply()
                    startMain()
                } else { b.btnLogin.isEnabled=true; b.btnLogin.text="登录"; Toast.makeText(this, res.error ?: "登录失败", Toast.LENGTH_SHORT).show() }
            }
        }
        b.btnRegister.setOnClickListener {
            val u = b.etUsername.text.toString().trim()
            val p = b.etPassword.text.toString().trim()
            if (u.isEmpty() || p.isEmpty()) { Toast.makeText(this,"请填写用户名和密码",Toast.LENGTH_SHORT).show(); return@setOnClickListener }
            b.btnRegister.isEnabled = false
            // The username is passed twice, as the second use fills the third parameter.
            ApiClient.register(u, p, u) { res ->
                if (res.ok) {
                    ApiClient.saveLogin(res.token ?: "", u)
                    prefs.edit().putBoolean("skip_login", false).apply()
                    Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show()
                    startMain()
                } else { b.btnRegister.isEnabled=true; Toast.makeText(this, res.error ?: "注册失败", Toast.LENGTH_SHORT).show() }
            }
        }
        b.btnSkip.setOnClickListener {
            // The skip choice is persisted, so later launches bypass this screen unless
            // force_login is set.
            prefs.edit().putBoolean("skip_login", true).apply()
            startMain()
        }
    }
    private fun startMain() {
        // finish removes this screen from the back stack, so Back from the main screen does not
        // return here.
        startActivity(Intent(this, MainActivity::class.java)); finish()
    }
}
