/*
 * Runs the settings screen: it shows login state with a logout action, stores the dark mode,
 * notification and boot toggles in the "qc_settings" preferences, opens the tag and stats screens,
 * checks for updates, clears local notes, and handles password-protected backups. Export asks for
 * a password twice through promptPassword, keeps it in exportPassword, then opens a document
 * picker whose callback encrypts and writes every note. Import reads a picked file, asks for a
 * password when the text starts with "QCBAK1:", and hands the plain text to doImportPlain for
 * parsing and insertion.
 */
package com.elrino.quickcapture

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elrino.quickcapture.databinding.ActivitySettingsBinding

class SettingsActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Lazy because getSharedPreferences needs the activity's context, which is not ready when
     * fields are initialised.
     */
    private val prefs by lazy { getSharedPreferences("qc_settings", Context.MODE_PRIVATE) }
    /**
     * Carries the confirmed password from startExport to the picker callback; doExport does
     * nothing while it is null.
     */
    private var exportPassword: String? = null

    /**
     * Registered as a field so it exists before the activity starts, as the Activity Result API
     * requires; a null uri means the picker was cancelled.
     */
    private val exportLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream")
    ) { uri -> if (uri != null) doExport(uri) }

    private val importLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> if (uri != null) doImport(uri) }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtil.applyNightMode(this)
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }

        // 账号信息
        ApiClient.init(this)
        if (ApiClient.isLoggedIn()) {
            binding.tvAccountInfo.text = "${ApiClient.username}（已登录）"
        } else {
            binding.tvAccountInfo.text = "未登录"
            // Logout is disabled and dimmed to 0.4 alpha when there is no session to end.
            binding.btnLogout.isEnabled = false
            binding.btnLogout.alpha = 0.4f
        }
        binding.btnLogout.setOnClickListener {
            MaterialAlertDialogBuilder(this).setMessage("退出后需重新登录\n本地笔记不受影响")
                .setPositiveButton("确定") { _, _ ->
                    ApiClient.logout()
                    Toast.makeText(this, "已退出", Toast.LENGTH_SHORT).show()
                    finish()
                }.setNegativeButton("取消", null).show()
        }

        // 夜间模式
        binding.swDarkMode.isChecked = prefs.getBoolean("dark_mode", false)
        // The listener is attached after isChecked is restored, so loading the saved state does
        // not trigger a save or a recreate.
        binding.swDarkMode.setOnCheckedChangeListener { _, checked ->
            prefs.edit { putBoolean("dark_mode", checked) }
            // setDefaultNightMode applies to the whole app, and recreate then redraws this screen
            // in the new theme.
            AppCompatDelegate.setDefaultNightMode(
                if (checked) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
            // 重建当前页面以应用新主题
            recreate()
        }

        // 通知开关
        binding.swNotification.isChecked = prefs.getBoolean("notification_enabled", true)
        binding.swNotification.setOnCheckedChangeListener { _, checked ->
            prefs.edit { putBoolean("notification_enabled", checked) }
            if (checked) {
                val serviceIntent = Intent(this, CaptureService::class.java)
                // From Android O on, starting a service from the background needs
                // startForegroundService, and the service must then call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent)
                } else {
                    startService(serviceIntent)
                }
            } else {
                stopService(Intent(this, CaptureService::class.java))
            }
        }

        // 开机自启
        binding.swBoot.isChecked = prefs.getBoolean("boot_enabled", true)
        // This toggle only stores its flag and starts or stops nothing here.
        binding.swBoot.setOnCheckedChangeListener { _, checked ->
            prefs.edit { putBoolean("boot_enabled", checked) }
        }

        // 标签管理
        binding.btnTagManage.setOnClickListener {
            startActivity(Intent(this, TagManageActivity::class.java))
        }

        // 统计信息
        binding.btnStats.setOnClickListener {
            startActivity(Intent(this, StatsActivity::class.java))
        }

        // 导出
        binding.btnExport.setOnClickListener { startExport() }
        // 导入
        binding.btnImport.setOnClickListener { importLauncher.launch(arrayOf("*/*")) }

        // 关于 + 更新
        binding.tvVersion.text = "当前版本 v${UpdateChecker.currentVersion(this)}"
        binding.btnCheckUpdate.setOnClickListener {
            UpdateChecker.check(this, true)
        }
        binding.btnUpdateLog.setOnClickListener {
            UpdateChecker.showUpdateLog(this)
        }

        // 清空本地笔记
        binding.btnClearNotes.setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle("清空本地笔记")
                .setMessage("将删除所有本地笔记数据，云端数据不受影响。\n此操作不可恢复！")
                .setPositiveButton("确认清空") { _, _ ->
                    val db = DatabaseHelper(this)
                    // Deletes every row of the notes table directly; tags and preferences are left
                    // as they are.
                    db.writableDatabase.execSQL("DELETE FROM notes")
                    db.close()
                    prefs.edit { putBoolean("notes_cleared", true) }
                    Toast.makeText(this, "已清空", Toast.LENGTH_SHORT).show()
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    // ─── 导出 ──────────────────────────────────

    private fun startExport() {
        // Notes are loaded here only to reject an empty export; doExport loads them again when it
        // writes.
        val notes = NoteRepository(this).getAll()
        if (notes.isEmpty()) {
            Toast.makeText(this, "没有可导出的笔记", Toast.LENGTH_SHORT).show()
            return
        }
        // The second dialog opens only after the first is confirmed. A blank password or a
        // mismatch, such as "abc" then "abd", shows a toast and ends the flow, so the user must
        // press export again.
        promptPassword("设置备份密码", "请输入备份密码") { pw ->
            if (pw.isBlank()) { Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show(); return@promptPassword }
            promptPassword("确认密码", "请再次输入备份密码") { pw2 ->
                if (pw2 != pw) { Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show(); return@promptPassword }
                exportPassword = pw
                // Produces a name like 闪念速记备份_yyyyMMdd_HHmmss.qcbak, formatted with the default
                // locale.
                val fileName = "闪念速记备份_${java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(java.util.Date())}.qcbak"
                exportLauncher.launch(fileName)
            }
        }
    }

    private fun doExport(uri: Uri) {
        val pw = exportPassword ?: return
        val notes = NoteRepository(this).getAll()
        val plain = BackupHelper.buildPlainText(notes)
        val encrypted = BackupHelper.encrypt(plain, pw)

        try {
            // The encrypted string is written as UTF-8, and use closes the stream even on error;
            // any exception becomes a failure toast.
            contentResolver.openOutputStream(uri)?.use { it.write(encrypted.toByteArray(Charsets.UTF_8)) }
            Toast.makeText(this, "已加密导出 ${notes.size} 条笔记", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this, "导出失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    // ─── 导入 ──────────────────────────────────

    private fun doImport(uri: Uri) {
        val text = try {
            // A null stream becomes "", so it falls through to the empty-file check below.
            contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
        } catch (e: Exception) {
            Toast.makeText(this, "读取失败: ${e.message}", Toast.LENGTH_SHORT).show(); return
        }
        if (text.trim().isEmpty()) { Toast.makeText(this, "文件为空", Toast.LENGTH_SHORT).show(); return }

        // The "QCBAK1:" prefix marks an encrypted backup; any other text is parsed as plain,
        // untrimmed.
        if (text.trim().startsWith("QCBAK1:")) {
            promptPassword("输入备份密码", "请输入备份密码") { pw ->
                val (plain, err) = BackupHelper.decrypt(text.trim(), pw)
                // decrypt returns a pair, and any error text is shown as is, so the import stops
                // before anything is inserted.
                if (err != null) { Toast.makeText(this, err, Toast.LENGTH_SHORT).show(); return@promptPassword }
                doImportPlain(plain ?: "")
            }
        } else {
            doImportPlain(text)
        }
    }

    private fun doImportPlain(text: String) {
        val entries = BackupHelper.parsePlainText(text)
        if (entries.isEmpty()) { Toast.makeText(this, "没有可导入的内容", Toast.LENGTH_SHORT).show(); return }

        val repo = NoteRepository(this)
        var count = 0
        // Every entry is inserted as a new note, with no check for duplicates among existing
        // notes.
        for (entry in entries) {
            // Blank tags and "随手" are not registered. Any other tag is added to TagManager if it
            // is missing, and the list is read again for each entry, so a tag added earlier in the
            // loop is seen.
            if (entry.tag.isNotBlank() && entry.tag != "随手") {
                val existing = TagManager.getTags(this)
                if (!existing.contains(entry.tag)) TagManager.addTag(this, entry.tag)
            }
            val note = Note(content = entry.content, tag = entry.tag, createdAt = entry.createdAt, lockedHash = entry.lockedHash, isPinned = entry.isPinned)
            // Only inserts that do not return -1 are counted: with 5 entries and one failed
            // insert, the toast reports 4.
            if (repo.insert(note) != -1L) count++
        }
        Toast.makeText(this, "已导入 $count 条笔记", Toast.LENGTH_SHORT).show()
    }

    // ─── 密码输入弹窗 ───────────────────────────

    private fun promptPassword(title: String, hint: String, onOk: (String) -> Unit) {
        val input = android.widget.EditText(this).apply {
            this.hint = hint
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            val dp = this.resources.displayMetrics.density
            // Padding is given in dp and converted to pixels by density, so at density 2.0 it
            // becomes 32px on the sides and 24px at the top and bottom.
            setPadding((16 * dp).toInt(), (12 * dp).toInt(), (16 * dp).toInt(), (12 * dp).toInt())
        }
        // onOk runs only for the positive button; cancelling ends the calling flow without any
        // callback.
        MaterialAlertDialogBuilder(this)
            .setTitle(title)
            .setView(input)
            .setPositiveButton("确定") { _, _ -> onOk(input.text.toString()) }
            .setNegativeButton("取消", null)
            .show()
    }
}
