/*
 * Checks a remote plain-text version string against the installed versionName and, when it is
 * newer, offers an update dialog. Accepting downloads an APK into the app cache and hands it to
 * the system installer through a FileProvider URI. Network work runs on plain background threads
 * with one shared OkHttpClient. Each UI step is posted back with runOnUiThread after checking that
 * the activity is still alive. check leads to showUpdateDialog, whose positive button calls
 * startDownload; that method drives an in-dialog progress bar and notification 1002, and both
 * finish paths use installIntent.
 */
package com.elrino.quickcapture

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 自动更新：查询服务器 → 对比版本 → 提示 → 下载 APK → 调起系统安装器。
 */
object UpdateChecker {

    /**
     * The three URLs are mutable vars, and each is read at call time, so callers may repoint them
     * before calling check, showUpdateLog or startDownload.
     */
    var CHECK_URL =
        "https://updates.example/update/check.txt"
    var DOWNLOAD_URL =
        "https://updates.example/download/QuickCapture/shanniansuji.apk"
    var UPDATE_LOG_URL =
        "https://updates.example/update/update.txt"

    /**
     * The text fetches and the APK download share this one client.
     */
    private val client = OkHttpClient()

    /** 当前安装的版本号（用于"已是最新版本"显示） */
    fun currentVersion(activity: AppCompatActivity): String = try {
        // A failed lookup or a null versionName yields an empty string. isNewer cannot parse that
        // as a number, so it only tests whether latest differs from it.
        activity.packageManager
            .getPackageInfo(activity.packageName, 0)
            .versionName ?: ""
    } catch (_: Exception) { "" }

    /** manual=true 为手动触发，提示“已是最新版本 vX” */
    fun check(activity: AppCompatActivity, manual: Boolean = false) {
        // Read on the calling thread before the worker starts, so the worker itself only does
        // network calls.
        val current = currentVersion(activity)
        Thread {
            var forced = false // 远端标记为强制更新时不可跳过
            // A failed or non-2xx fetch gives null, which leaves latest null and leads to the
            // failure toast in manual mode.
            val txt = fetchText(CHECK_URL)?.trim()
            // Example: "[q]2.1.0" matches case-insensitively, sets forced, and yields "2.1.0";
            // "v2.1.0" has no prefix, and the removePrefix calls below strip the v. forced is
            // written inside this lambda before runOnUiThread reads it.
            val latest = txt?.let { raw ->
                // 支持强制更新前缀：写作 [Q]X.Y.Z（全角／半角均可），不可跳过
                val prefix = listOf("［Q］", "[Q]").firstOrNull { raw.startsWith(it, true) }
                if (prefix != null) {
                    forced = true
                    raw.substring(prefix.length).trim()
                } else raw
            }?.removePrefix("v")?.removePrefix("V")
            // The log is fetched even when no newer version turns up; a null log falls back to a
            // default message in showUpdateDialog.
            val log = fetchText(UPDATE_LOG_URL)
            activity.runOnUiThread {
                // 页面已结束时不再弹窗
                if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                // Silent checks (manual=false) show nothing on failure or when up to date; only a
                // newer version reaches the dialog.
                when {
                    latest.isNullOrEmpty() ->
                        if (manual) Toast.makeText(activity, "检查更新失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    !isNewer(latest, current) ->
                        if (manual) Toast.makeText(activity, "已是最新版本 v$current", Toast.LENGTH_SHORT).show()
                    else -> showUpdateDialog(activity, latest!!, log, forced)
                }
            }
        }.start()
    }

    /** 逐段按数字比较版本号；无法解析时只看是否不同 */
    private fun isNewer(latest: String, current: String): Boolean {
        // Any non-numeric segment, as in "2.0-beta", returns early with a plain inequality test,
        // so any differing non-numeric string counts as newer.
        val a = latest.split('.').map { it.toIntOrNull() ?: return latest != current }
        val b = current.split('.').map { it.toIntOrNull() ?: return latest != current }
        // Missing segments count as 0, and the first non-zero comparison decides. "1.10" vs "1.9"
        // compares 1=1, then 10>9, giving true; "1.2" vs "1.2.0" compares all zeros, giving false.
        return (0 until maxOf(a.size, b.size)).map { a.getOrElse(it) { 0 }.compareTo(b.getOrElse(it) { 0 }) }
            .firstOrNull { it != 0 }?.let { it > 0 } ?: false
    }

    /**
     * Only IOException is caught; use closes the response after the body is read.
     */
    private fun fetchText(url: String): String? = try {
        client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (resp.isSuccessful) resp.body?.string() else null
        }
    } catch (_: IOException) {
        null
    }

    /** 仅升级日志弹窗（无 APK 下载入口） */
    fun showUpdateLog(activity: AppCompatActivity) {
        Thread {
            val log = fetchText(UPDATE_LOG_URL)
            activity.runOnUiThread {
                if (activity.isFinishing || activity.isDestroyed) return@runOnUiThread
                if (log.isNullOrBlank()) {
                    Toast.makeText(activity, "暂无更新公告", Toast.LENGTH_SHORT).show()
                } else {
                    // 兼容服务器行尾 \r\n / \r，抹平为 \n，保证换行正确渲染
                    val formatted = log.replace("\r\n", "\n").replace('\r', '\n').trim()
                    MaterialAlertDialogBuilder(activity)
                        .setTitle("最新更新公告")
                        .setMessage(formatted)
                        .setPositiveButton("知道了", null)
                        .show()
                }
            }
        }.start()
    }

    private fun showUpdateDialog(
        activity: AppCompatActivity, latest: String, log: String?, forced: Boolean
    ) {
        // 兼容服务器行尾 \r\n / \r，抹平为 \n，保证换行正确渲染
        val formattedLog = log?.replace("\r\n", "\n")?.replace('\r', '\n')?.trim()
        // A blank or missing log is replaced by a short message whose wording depends on forced.
        val msg = formattedLog?.takeIf { it.isNotBlank() }
            ?: if (forced) "发现重要更新 v$latest，请立即更新。"
               else "发现新版本 v$latest，是否立即更新？"
        val builder = MaterialAlertDialogBuilder(activity)
            .setTitle("发现新版本 v$latest")
            .setMessage(msg)
            .setPositiveButton("立即更新", null)
        // 强制更新：不提供"稍后"按钮，返回键也无法关闭（cancelable=false）
        if (!forced) builder.setNegativeButton("稍后", null)
        // Non-cancelable also stops outside touches from closing a forced dialog.
        builder.setCancelable(!forced)

        val dialog = builder.create()
        // The builder's own positive handling would dismiss the dialog, so its listener is
        // replaced after show. A forced dialog therefore stays up behind the progress dialog, and
        // each tap calls startDownload.
        dialog.setOnShowListener {
            // 拦截"立即更新"点击：不自动关闭弹窗
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                startDownload(activity)
                // 强制更新不主动关闭弹窗
                if (!forced) dialog.dismiss()
            }
        }
        dialog.show()
    }

    // ─────────── 下载 APK（带进度弹窗） ───────────

    private fun dp(ctx: Context, v: Int): Int =
        (v * ctx.resources.displayMetrics.density).toInt()

    private fun startDownload(activity: AppCompatActivity) {
        // Files go under cacheDir/apk with the fixed name update.apk, so each download overwrites
        // the last one.
        val cacheDir = File(activity.cacheDir, "apk").apply { if (!exists()) mkdirs() }
        val apkFile = File(cacheDir, "update.apk")

        // Channels are created before the first progress notification is posted.
        NotificationHelper.createChannels(activity)
        val nm = activity.getSystemService(AppCompatActivity.NOTIFICATION_SERVICE)
                as NotificationManager

        // ── 内嵌 ProgressBar ──
        val tvProgress = TextView(activity).apply {
            text = "正在下载… 0%"
            textSize = 14f
            setPadding(0, 0, 0, dp(activity, 16))
        }
        // The range 0–100 matches the integer percent computed in the download loop.
        val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            progress = 0
        }
        val container = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(activity, 8), dp(activity, 4), dp(activity, 8), dp(activity, 4))
            addView(tvProgress)
            addView(progressBar, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // The user cannot cancel this dialog; only the success or failure branch dismisses it.
        val dialog = MaterialAlertDialogBuilder(activity)
            .setTitle("正在下载更新")
            .setView(container)
            .setCancelable(false)
            .create()
        dialog.show()

        // 页面已结束时不再回到主线程更新界面
        fun post(block: () -> Unit) {
            // If the activity is finishing, updates are dropped while the download thread keeps
            // running.
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.runOnUiThread { block() }
            }
        }

        // Any exception, including the HTTP errors thrown below, reaches the catch, which
        // dismisses the dialog and cancels the notification.
        Thread {
            try {
                val req = Request.Builder().url(DOWNLOAD_URL).build()
                client.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
                    val body = resp.body ?: throw IOException("无响应内容")
                    // contentLength is -1 when the server sends no length. Then percent stays -1
                    // and no progress is posted until completion.
                    val total = body.contentLength()
                    var downloaded = 0L
                    var lastPercent = -1
                    body.byteStream().use { input ->
                        FileOutputStream(apkFile).use { output ->
                            val buf = ByteArray(8192)
                            var len: Int
                            while (input.read(buf).also { len = it } != -1) {
                                output.write(buf, 0, len)
                                downloaded += len
                                // Example: a total of 2,000,000 with 1,015,808 downloaded gives
                                // 50. Posting only on a change caps UI and notification updates at
                                // 101.
                                val percent = if (total > 0) (downloaded * 100 / total).toInt() else -1
                                if (percent >= 0 && percent != lastPercent) {
                                    lastPercent = percent
                                    post {
                                        tvProgress.text = "正在下载… $percent%"
                                        progressBar.progress = percent
                                        notifyProgress(activity, apkFile, nm, percent)
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs after the streams are closed, so the file is complete before anything
                // offers to install it.
                post {
                    dialog.dismiss()
                    notifyProgress(activity, apkFile, nm, 100, true)
                    // 弹窗确认，点"安装"才唤起系统安装器
                    MaterialAlertDialogBuilder(activity)
                        .setTitle("下载完成")
                        .setMessage("新版本已下载完成，是否立即安装？")
                        .setPositiveButton("安装") { _, _ ->
                            try {
                                activity.startActivity(installIntent(activity, apkFile))
                            } catch (_: Exception) {
                                Toast.makeText(activity, "无法打开安装包", Toast.LENGTH_SHORT).show()
                            }
                        }
                        .setNegativeButton("稍后", null)
                        .show()
                }
            } catch (e: Exception) {
                post {
                    dialog.dismiss()
                    // Uses the same id 1002 as notifyProgress, which removes any ongoing progress
                    // notification.
                    nm.cancel(1002)
                    Toast.makeText(
                        activity, "下载失败：${e.message}", Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }.start()
    }

    /** 完成态点击通知即可安装 apkFile */
    private fun notifyProgress(
        activity: AppCompatActivity, apkFile: File, nm: NotificationManager, percent: Int,
        done: Boolean = false
    ) {
        // Each call rebuilds and reposts id 1002, so the done call replaces the progress
        // notification instead of adding a second one.
        val builder = NotificationCompat.Builder(activity, "update_download")
            .setSmallIcon(R.drawable.ic_notify)
            .setContentTitle(if (done) "更新下载完成" else "正在下载更新")
            .setContentText(if (done) "点击安装" else "$percent%")
            .setOngoing(!done)
        if (!done) {
            // Passing false for indeterminate draws a determinate bar at percent of 100.
            builder.setProgress(100, percent, false)
        } else {
            // 下载完成：点击直接拉起安装（需 Unknown sources + FileProvider）
            val pi = PendingIntent.getActivity(
                activity, 0, installIntent(activity, apkFile),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Tapping opens the installer, and auto-cancel removes the notification.
            builder.setContentIntent(pi).setAutoCancel(true)
        }
        // Any exception from notify is swallowed, so the download flow is not interrupted.
        try { nm.notify(1002, builder.build()) } catch (_: Exception) {}
    }

    // ─────────── 调起系统安装器 ───────────

    private fun installIntent(activity: AppCompatActivity, apkFile: File): Intent {
        // The authority is the package name plus ".fileprovider"; getUriForFile throws if no
        // provider with that authority covers the file.
        val uri = FileProvider.getUriForFile(
            activity, "${activity.packageName}.fileprovider", apkFile
        )
        return Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK lets the intent start from the notification's PendingIntent, and the read
            // grant lets the installer open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

}
