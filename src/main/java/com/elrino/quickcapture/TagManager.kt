package com.elrino.quickcapture

import android.content.Context

/**
 * 标签列表，保存在 SharedPreferences。"随手" is the fallback tag: it is always kept, and always
 * last, since the editor checks the last chip by default.
 */
object TagManager {
    const val FALLBACK = "随手"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences("qc_tags", Context.MODE_PRIVATE)

    fun getTags(ctx: Context): List<String> =
        prefs(ctx).getString("tags", null)?.split('\n')?.filter { it.isNotEmpty() } ?: COLORS.keys.toList()

    private fun save(ctx: Context, tags: List<String>) {
        prefs(ctx).edit().putString("tags", (tags - FALLBACK + FALLBACK).joinToString("\n")).apply()
    }

    /** Returns false for a blank or existing name. */
    fun addTag(ctx: Context, tag: String): Boolean {
        val name = tag.trim()
        val tags = getTags(ctx)
        if (name.isEmpty() || name in tags) return false
        save(ctx, tags + name)
        return true
    }

    /** Notes keep their tag text; the fallback tag can't be removed. */
    fun removeTag(ctx: Context, tag: String) {
        if (tag != FALLBACK) save(ctx, getTags(ctx) - tag)
    }

    /**
     * The default tags, in order, with their text and background colours; any other tag gets one
     * fixed pair.
     */
    private val COLORS = mapOf(
        "工作" to (R.color.tag_work to R.color.chipWorkBg),
        "灵感" to (R.color.tag_idea to R.color.chipIdeaBg),
        "待办" to (R.color.tag_todo to R.color.chipTodoBg),
        FALLBACK to (R.color.tag_casual to R.color.chipCasualBg),
    )

    fun tagColorRes(tag: String): Int = COLORS[tag]?.first ?: R.color.primary

    fun tagBgColorRes(tag: String): Int = COLORS[tag]?.second ?: R.color.primaryContainer
}
