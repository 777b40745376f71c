package com.elrino.quickcapture

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var vm: MainViewModel
    private val repo by lazy { NoteRepository(this) }
    private val prefs by lazy { getSharedPreferences("qc_settings", MODE_PRIVATE) }

    private val selectionMode = mutableStateOf(false)
    private val selectedIds = mutableStateListOf<Long>()
    private val tags = mutableStateOf(emptyList<String>())
    private val account = mutableStateOf(AccountState())
    private val stats = mutableStateOf(StatsData())

    data class AccountState(
        val loggedIn: Boolean = false,
        val username: String = "",
        val uploadLabel: String = "上传",
        val uploadEnabled: Boolean = true,
        val downloadLabel: String = "下载",
        val downloadEnabled: Boolean = true
    )

    data class StatsData(
        val total: Int = 0,
        val tagCounts: Map<String, Int> = emptyMap(),
        val daily: List<Int> = emptyList()
    )

    private val editLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Reloads on every return from the editor, including when it is cancelled.
        vm.load()
    }

    /**
     * The capture service is started whatever the user answers to the permission prompt.
     */
    private val notificationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { startCaptureService() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the night mode is in place before the activity is built;
        // onResume recreates the activity if the dark_mode preference and the current night mode
        // still disagree.
        AppUtil.applyNightMode(this)
        super.onCreate(savedInstanceState)

        vm = MainViewModel(application)
        ApiClient.init(this)

        tags.value = TagManager.getTags(this)

        setupNotification()
        syncFromCloud()

        setContent {
            val notes by vm.notes.collectAsState()
            val filterTag by vm.filterTag.collectAsState()

            MainScreen(
                notes = notes,
                tags = tags.value,
                filterTag = filterTag,
                isLoggedIn = account.value.loggedIn,
                accountName = account.value.username,
                uploadLabel = account.value.uploadLabel,
                uploadEnabled = account.value.uploadEnabled,
                downloadLabel = account.value.downloadLabel,
                downloadEnabled = account.value.downloadEnabled,
                selectionMode = selectionMode.value,
                selectedIds = selectedIds.toSet(),
                statsTotal = stats.value.total,
                statsTagCounts = stats.value.tagCounts,
                statsDaily = stats.value.daily,
                onSearchChange = { vm.setSearchQuery(it) },
                onTagFilterChange = { vm.setFilterTag(it) },
                onTagManageClick = {
                    startActivity(Intent(this, TagManageActivity::class.java))
                },
                onNoteClick = { openNote(it) },
                onNoteLongClick = { showNoteMenu(it) },
                onNoteToggleSelect = { toggleSelect(it) },
                onToggleSelectAll = { selectAll() },
                onExitSelection = { exitSelectionMode() },
                onBatchDelete = { batchDelete() },
                onFabClick = { editLauncher.launch(Intent(this, EditActivity::class.java)) },
                onAccountClick = {
                    startActivity(Intent(this, LoginActivity::class.java).putExtra("force_login", true))
                },
                onUploadClick = { performUpload() },
                onDownloadClick = { performDownload() },
                onTrashClick = { startActivity(Intent(this, TrashActivity::class.java)) },
                onSettingsClick = { startActivity(Intent(this, SettingsActivity::class.java)) }
            )
        }

        // Silent on failure or when up to date; a newer version still shows the update dialog.
        UpdateChecker.check(this, manual = false)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later calls to getIntent() return the newest one
        // instead of the launch intent.
        setIntent(intent)
    }

    // ===== 多选 =====

    private fun enterSelectionMode(note: Note) {
        selectionMode.value = true
        selectedIds.clear()
        selectedIds.add(note.id)
    }

    private fun exitSelectionMode() {
        selectionMode.value = false
        selectedIds.clear()
    }

    private fun toggleSelect(note: Note) {
        if (selectedIds.contains(note.id)) selectedIds.remove(note.id)
        else selectedIds.add(note.id)
    }

    private fun selectAll() {
        val all = vm.notes.value
        // Acts as a toggle. When the number of selected ids equals the number of loaded notes,
        // everything is deselected instead.
        if (selectedIds.size == all.size) selectedIds.clear()
        else { selectedIds.clear(); selectedIds.addAll(all.map { it.id }) }
    }

    private fun batchDelete() {
        // The ids are copied here because exitSelectionMode() clears selectedIds; the delete and
        // the undo action both use this copy.
        val ids = selectedIds.toList()
        if (ids.isEmpty()) return
        MaterialAlertDialogBuilder(this)
            .setTitle("批量删除")
            .setMessage("确定删除选中的 ${ids.size} 条笔记？删除后可到回收站恢复。")
            .setPositiveButton("删除") { _, _ ->
                ids.forEach { repo.delete(it) }
                exitSelectionMode()
                refreshAll()
                Snackbar.make(window.decorView, "已删除 ${ids.size} 条笔记", Snackbar.LENGTH_LONG)
                    .setAction("撤销") { ids.forEach { repo.restoreNote(it) }; refreshAll() }
                    .show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While selecting, Back only leaves selection mode and keeps the activity open.
        if (selectionMode.value) exitSelectionMode()
        else super.onBackPressed()
    }

    // ===== 笔记操作 =====

    private fun openNote(note: Note) {
        if (note.isLocked) {
            // The editor is launched only from the callback, after the lock check passes.
            EditActivity.verifyAndOpen(this, repo, note) {
                val intent = Intent(this, EditActivity::class.java)
                intent.putExtra("note_id", note.id)
                editLauncher.launch(intent)
            }
        } else {
            val intent = Intent(this, EditActivity::class.java)
            intent.putExtra("note_id", note.id)
            editLauncher.launch(intent)
        }
    }

    private fun showNoteMenu(note: Note) {
        val labels = mutableListOf<String>()
        val actions = mutableListOf<() -> Unit>()

        // 置顶
        labels.add(if (note.isPinned) "取消置顶" else "置顶")
        actions.add { repo.togglePin(note.id); vm.load() }

        // 未加密笔记：打开、复制、分享
        if (!note.isLocked) {
            labels.add("打开"); actions.add { openNote(note) }
            labels.add("复制内容"); actions.add { copyToClipboard(note.content) }
            labels.add("分享"); actions.add { shareNote(note) }
        }

        labels.add("删除"); actions.add { confirmDeleteNote(note) }
        labels.add("多选"); actions.add { enterSelectionMode(note) }

        MaterialAlertDialogBuilder(this)
            .setItems(labels.toTypedArray()) { _, i -> actions[i]() }
            .show()
    }

    private fun confirmDeleteNote(note: Note) {
        MaterialAlertDialogBuilder(this)
            .setTitle("删除笔记")
            .setMessage("确定删除这条笔记？删除后可到回收站恢复。")
            .setPositiveButton("删除") { _, _ ->
                repo.delete(note.id)
                refreshAll()
                Snackbar.make(window.decorView, "已移至回收站", Snackbar.LENGTH_LONG)
                    .setAction("撤销") { repo.restoreNote(note.id); refreshAll() }
                    .show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun copyToClipboard(html: String) {
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("note", AppUtil.stripHtml(html)))
        Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show()
    }

    private fun shareNote(note: Note) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, AppUtil.stripHtml(note.content))
        startActivity(Intent.createChooser(intent, "分享笔记"))
    }

    // ===== 数据 =====

    private fun refreshAll() {
        vm.load()
        refreshStats()
    }

    private fun refreshStats() {
        stats.value = StatsData(
            total = repo.getTotalCount(),
            tagCounts = repo.getTagCounts(),
            daily = repo.getDailyCounts(7)
        )
    }

    // ===== 通知服务 =====

    private fun setupNotification() {
        NotificationHelper.createChannels(this)
        // Notifications are on by default when the preference has never been set.
        if (!prefs.getBoolean("notification_enabled", true)) return
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (Tiramisu). Older versions
        // start the service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                startCaptureService()
            }
        } else {
            startCaptureService()
        }
    }

    private fun startCaptureService() {
        val intent = Intent(this, CaptureService::class.java)
        // From API 26, a service must be started with startForegroundService and must then call
        // startForeground soon after, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    // ===== 账号同步 =====

    private fun setupAccount() {
        account.value = if (ApiClient.isLoggedIn()) {
            AccountState(loggedIn = true, username = ApiClient.username)
        } else {
            AccountState()
        }
    }

    private fun updateSyncCount() {
        if (!ApiClient.isLoggedIn()) return
        ApiClient.getSyncCount { result ->
            if (result.ok) {
                // The button is disabled once every note is synced. For example, count 5 and total
                // 5 shows "上传(5/5)" and disables it, while 3/5 leaves it enabled.
                account.value = account.value.copy(
                    uploadLabel = "上传(${result.count}/${result.total})",
                    uploadEnabled = result.count < result.total
                )
            } else {
                // If the count query fails, the plain label comes back and the button stays
                // usable.
                account.value = account.value.copy(
                    uploadLabel = "上传",
                    uploadEnabled = true
                )
            }
        }
    }

    private fun performUpload() {
        if (!ApiClient.isLoggedIn()) { Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show(); return }
        val allNotes = repo.getAll()
        if (allNotes.isEmpty()) { Toast.makeText(this, "没有需要上传的笔记", Toast.LENGTH_SHORT).show(); return }
        // The button stays disabled until updateSyncCount() in the callback sets the label again.
        account.value = account.value.copy(uploadLabel = "上传中…", uploadEnabled = false)
        ApiClient.uploadNotes(allNotes) { result ->
            val msg = if (result.ok) "上传成功 (${result.count}/${result.total})" else (result.error ?: "上传失败")
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            updateSyncCount()
        }
    }

    private fun performDownload() {
        if (!ApiClient.isLoggedIn()) { Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show(); return }
        account.value = account.value.copy(downloadLabel = "下载中…", downloadEnabled = false)
        ApiClient.downloadNotes { result ->
            account.value = account.value.copy(downloadLabel = "下载", downloadEnabled = true)
            if (result.ok && result.notes != null) {
                if (result.notes.isNotEmpty()) {
                    // A manual download calls insertAll, while the startup sync below calls
                    // insertNewOnly.
                    NoteRepository(this).insertAll(result.notes)
                    refreshAll()
                    Toast.makeText(this, "下载完成 (${result.notes.size}条)", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "云端无数据", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, result.error ?: "下载失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun syncFromCloud() {
        // Only a logged-in account is synced. Unlike performDownload, an empty or failed result is
        // ignored here without any message.
        if (!ApiClient.isLoggedIn()) return
        lifecycleScope.launch {
            ApiClient.downloadNotes { result ->
                if (result.ok && result.notes != null && result.notes.isNotEmpty()) {
                    NoteRepository(this@MainActivity).insertNewOnly(result.notes)
                    refreshAll()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setupAccount()
        updateSyncCount()
        tags.value = TagManager.getTags(this)
        val wantDark = prefs.getBoolean("dark_mode", false)
        val isDark = (resources.configuration.uiMode and
            android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES
        // recreate() rebuilds the activity, and the new instance's onResume does the refresh, so
        // the rest of this method is skipped.
        if (wantDark != isDark) { recreate(); return }
        refreshAll()
        if (prefs.getBoolean("notes_cleared", false)) {
            // The flag is reset before refreshing so the extra refresh happens once per time the
            // flag is set.
            prefs.edit().putBoolean("notes_cleared", false).apply()
            refreshAll()
        }
    }
}
