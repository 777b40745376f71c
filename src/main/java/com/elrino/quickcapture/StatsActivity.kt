package com.elrino.quickcapture

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class StatsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtil.applyNightMode(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stats)
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        val repo = NoteRepository(this)
        findViewById<TextView>(R.id.tvTotalCount).text = "共 ${repo.getTotalCount()} 条笔记"

        val tagStats = findViewById<LinearLayout>(R.id.llTagStats)
        for ((tag, count) in repo.getTagCounts()) {
            tagStats.addView(TextView(this).apply {
                text = "$tag  $count"; textSize = 15f; setPadding(0, 8, 0, 8)
                setTextColor(ContextCompat.getColor(this@StatsActivity, TagManager.tagColorRes(tag)))
            })
        }

        // 近 7 天每天的条数，今天在最右
        val chart = findViewById<LinearLayout>(R.id.llChart)
        val daily = repo.getDailyCounts(7)
        val max = (daily.maxOrNull() ?: 0).coerceAtLeast(1)
        val barMax = 120 * resources.displayMetrics.density
        for (count in daily) {
            val column = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL; gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
            column.addView(TextView(this).apply {
                text = count.toString(); textSize = 12f; gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(this@StatsActivity, R.color.onSurfaceVariant))
            })
            column.addView(View(this).apply {
                setBackgroundColor(ContextCompat.getColor(this@StatsActivity, R.color.primary))
            }, LinearLayout.LayoutParams((16 * resources.displayMetrics.density).toInt(), (barMax * count / max).toInt()))
            chart.addView(column, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
    }
}
