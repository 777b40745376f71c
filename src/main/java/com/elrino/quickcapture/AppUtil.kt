package com.elrino.quickcapture

import android.content.Context
import android.os.Build
import android.text.Html
import androidx.appcompat.app.AppCompatDelegate
import java.security.MessageDigest

object AppUtil {
    /** 应用深色/浅色模式 */
    fun applyNightMode(context: Context) {
        // Light mode is the default until dark_mode has been saved.
        val isNight = context.getSharedPreferences("qc_settings", Context.MODE_PRIVATE)
            .getBoolean("dark_mode", false)
        AppCompatDelegate.setDefaultNightMode(
            if (isNight) AppCompatDelegate.MODE_NIGHT_YES
            else AppCompatDelegate.MODE_NIGHT_NO
        )
    }

    /** HTML 标签剥离 */
    fun stripHtml(html: String): String {
        val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
        // 解码后再去掉残留的 HTML 标签并去除首尾空白
        var t = spanned.toString()
        // fromHtml has already turned markup into text. These replacements catch tags that only
        // appear after decoding, e.g. "&lt;p&gt;a&lt;/p&gt;" becomes "<p>a</p>", then "a\n", then
        // "a".
        t = t.replace(Regex("<br\\s*/?>"), "\n")
        t = t.replace(Regex("<p[^>]*>"), "")
        t = t.replace("</p>", "\n")
        t = t.replace(Regex("<[^>]+>"), "")
        return t.trim()
    }

    /** SHA-256 哈希 */
    fun sha256(input: String): String {
        val bytes = MessageDigest.getInstance("SHA-256")
            .digest(input.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, so the result is always 64 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
