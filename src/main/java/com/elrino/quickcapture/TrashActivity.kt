package com.elrino.quickcapture

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elrino.quickcapture.databinding.ActivityTrashBinding

/**
 * Lists deleted notes; every action goes through NoteRepository, then calls loadTrash so list,
 * empty view and buttons match the repository again.
 */
class TrashActivity : AppCompatActivity() {
    private lateinit var b: ActivityTrashBinding
    private val repo by lazy { NoteRepository(this) }
    private lateinit var adapter: NoteAdapter
    /**
     * Holds the last list from loadTrash; emptying the trash deletes exactly these ids.
     */
    private var notes: List<Note> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the night mode is set before views are built.
        AppUtil.applyNightMode(this)
        super.onCreate(savedInstanceState)
        b = ActivityTrashBinding.inflate(layoutInflater); setContentView(b.root)
        // Runs before the first loadTrash, so whatever it removes never appears in the list.
        repo.cleanOldTrash()
        b.btnBack.setOnClickListener { finish() }
        b.btnRestoreAll.setOnClickListener { repo.restoreAll(); loadTrash(); Toast.makeText(this,"已全部恢复",Toast.LENGTH_SHORT).show() }
        b.btnEmptyTrash.setOnClickListener {
            MaterialAlertDialogBuilder(this).setTitle("清空回收站").setMessage("彻底删除所有回收站中的笔记，此操作不可恢复！")
                .setPositiveButton("确认清空"){_,_->notes.forEach{repo.permanentDelete(it.id)};loadTrash();Toast.makeText(this,"已清空",Toast.LENGTH_SHORT).show()}
                .setNegativeButton("取消",null).show()
        }
        // Dialog choices go by index: 0 restores the note, 1 deletes it permanently, each followed
        // by a reload; long clicks do nothing.
        adapter = NoteAdapter(onItemClick = { note ->
            MaterialAlertDialogBuilder(this).setItems(arrayOf("恢复","彻底删除")){_,which->
                when(which){0->{repo.restoreNote(note.id);loadTrash();Toast.makeText(this,"已恢复",Toast.LENGTH_SHORT).show()} 1->{repo.permanentDelete(note.id);loadTrash();Toast.makeText(this,"已彻底删除",Toast.LENGTH_SHORT).show()}}
            }.show()
        }, onItemLongClick = {})
        b.rvTrash.layoutManager = LinearLayoutManager(this)
        b.rvTrash.adapter = adapter
        loadTrash()
    }
    /**
     * Reloads on every return to the screen; on first start this follows onCreate's own load.
     */
    override fun onResume() { super.onResume(); loadTrash() }
    private fun loadTrash() {
        notes = repo.getDeletedNotes(); adapter.submitList(notes)
        b.emptyTrash.visibility = if (notes.isEmpty()) View.VISIBLE else View.GONE
        // With no deleted notes both bulk buttons are disabled and dimmed to 0.4 alpha, otherwise
        // enabled at full opacity.
        b.btnRestoreAll.isEnabled = notes.isNotEmpty(); b.btnRestoreAll.alpha = if (notes.isNotEmpty()) 1f else 0.4f
        b.btnEmptyTrash.isEnabled = notes.isNotEmpty(); b.btnEmptyTrash.alpha = if (notes.isNotEmpty()) 1f else 0.4f
    }
}
