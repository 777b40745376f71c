package com.elrino.quickcapture

import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TagManageActivity : AppCompatActivity() {
    private lateinit var llTags: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtil.applyNightMode(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_manage)
        llTags = findViewById(R.id.llTags)
        findViewById<android.view.View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.btnAddTag).setOnClickListener { showAddDialog() }
        loadTags()
    }

    private fun loadTags() {
        llTags.removeAllViews()
        val d = resources.displayMetrics.density
        for (tag in TagManager.getTags(this)) {
            val row = LinearLayout(this).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding((16 * d).toInt(), (14 * d).toInt(), (16 * d).toInt(), (14 * d).toInt())
            }
            row.addView(TextView(this).apply {
                text = tag; textSize = 16f
                setTextColor(ContextCompat.getColor(this@TagManageActivity, TagManager.tagColorRes(tag)))
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            // The fallback tag can't be deleted.
            if (tag != TagManager.FALLBACK) row.addView(TextView(this).apply {
                text = "删除"; textSize = 14f
                setTextColor(ContextCompat.getColor(this@TagManageActivity, R.color.error))
                setOnClickListener { confirmDelete(tag) }
            })
            llTags.addView(row)
        }
    }

    private fun showAddDialog() {
        val input = EditText(this).apply { hint = "标签名"; setSingleLine() }
        MaterialAlertDialogBuilder(this).setTitle("添加标签").setView(input)
            .setPositiveButton("添加") { _, _ ->
                val name = input.text.toString().trim()
                when {
                    name.isEmpty() -> Toast.makeText(this, "标签名不能为空", Toast.LENGTH_SHORT).show()
                    !TagManager.addTag(this, name) -> Toast.makeText(this, "标签已存在", Toast.LENGTH_SHORT).show()
                    else -> loadTags()
                }
            }
            .setNegativeButton("取消", null).show()
    }

    private fun confirmDelete(tag: String) {
        MaterialAlertDialogBuilder(this).setTitle("删除标签")
            .setMessage("删除标签「$tag」？已有笔记保留原标签。")
            .setPositiveButton("删除") { _, _ -> TagManager.removeTag(this, tag); loadTags() }
            .setNegativeButton("取消", null).show()
    }
}
