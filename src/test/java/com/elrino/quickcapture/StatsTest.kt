/*
 * Seeds the repository with notes across tags and days, opens StatsActivity and checks its total,
 * per-tag counts and seven-day bar chart, then that the back button finishes the screen.
 */
package com.elrino.quickcapture

import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StatsTest : AppTest() {
    @Test
    fun showsTotalsTagCountsAndSevenDays() {
        val now = System.currentTimeMillis()
        val day = 86_400_000L
        repo.insert(Note(content = "a", tag = "工作", createdAt = now))
        repo.insert(Note(content = "b", tag = "工作", createdAt = now - 1))
        repo.insert(Note(content = "c", tag = "灵感", createdAt = now - 2 * day))
        repo.insert(Note(content = "d", tag = "待办", createdAt = now - 10 * day))
        // The note inserted and deleted at once must count nowhere, so the total is 4 of the 5
        // inserted.
        repo.delete(repo.insert(Note(content = "e", tag = "待办", createdAt = now - 2)))

        val stats = Robolectric.buildActivity(StatsActivity::class.java).setup().get()
        assertEquals("共 4 条笔记", stats.findViewById<TextView>(R.id.tvTotalCount).text.toString())
        val tags = stats.findViewById<LinearLayout>(R.id.llTagStats)
        assertEquals(setOf("工作  2", "灵感  1", "待办  1"),
            (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() }.toSet())
        val chart = stats.findViewById<LinearLayout>(R.id.llChart)
        // Bars run oldest to newest: the last holds today's two notes, index 4 the note from two
        // days back, and the note ten days back falls outside the chart though its tag still
        // counts above.
        assertEquals(listOf("0", "0", "0", "0", "1", "0", "2"), (0 until chart.childCount).map {
            ((chart.getChildAt(it) as LinearLayout).getChildAt(0) as TextView).text.toString() })
        stats.findViewById<android.view.View>(R.id.btnBack).performClick()
        assertTrue(stats.isFinishing)
    }
}
