/*
 * Shows notes as cards in a RecyclerView list, using DiffCallback to work out which rows changed
 * when a new list is submitted. Each bind fills a row's text, tag colours, lock and pin icons and
 * selection outline. A click calls onItemClick, or toggles the note's selection while
 * selectionMode is on. selectedIds is shared between the click handlers and onBindViewHolder, so a
 * toggle rebinds its row and reports the new count through onSelectionChanged.
 */
package com.elrino.quickcapture

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NoteAdapter(
    private val onItemClick: (Note) -> Unit,
    private val onItemLongClick: (Note) -> Unit
) : ListAdapter<Note, NoteAdapter.VH>(DiffCallback) {

    /**
     * Turning the mode off empties selectedIds. The setter notifies no rows, so rows already bound
     * keep their old indicator and outline until they are rebound.
     */
    var selectionMode = false
        set(value) { field = value; if (!value) selectedIds.clear() }
    val selectedIds = mutableSetOf<Long>()
    var onSelectionChanged: ((Int) -> Unit)? = null

    /**
     * Rebinds only the tapped row, then passes the new number of selected ids to the listener.
     */
    private fun toggleSelection(note: Note) {
        if (note.id in selectedIds) selectedIds.remove(note.id) else selectedIds.add(note.id)
        val idx = currentList.indexOfFirst { it.id == note.id }
        notifyItemChanged(idx)
        onSelectionChanged?.invoke(selectedIds.size)
    }

    object DiffCallback : DiffUtil.ItemCallback<Note>() {
        /**
         * Two notes count as the same row only when both id and createdAt match. Content equality
         * uses Note's equals.
         */
        override fun areItemsTheSame(old: Note, new: Note) = old.id == new.id && old.createdAt == new.createdAt
        override fun areContentsTheSame(old: Note, new: Note) = old == new
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val content: TextView = view.findViewById(R.id.tvContent)
        val tag: TextView = view.findViewById(R.id.tvTag)
        val time: TextView = view.findViewById(R.id.tvTime)
        val tagBar: View = view.findViewById(R.id.tagBar)
        val lockIcon: TextView = view.findViewById(R.id.tvLock)
        val pinIcon: TextView = view.findViewById(R.id.tvPin)
        val selectionIndicator: View = view.findViewById(R.id.selectionIndicator)
        val card: MaterialCardView = view.findViewById(R.id.card)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_note, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val note = getItem(position)
        // A locked note shows a fixed placeholder text, never its content. Other notes show their
        // content with the HTML stripped by AppUtil.
        holder.content.text = if (note.isLocked) "内容已锁定" else AppUtil.stripHtml(note.content)
        holder.tag.text = note.tag
        holder.time.text = formatTime(note.createdAt)

        val ctx = holder.itemView.context
        // Both colours come from TagManager resources for the tag. The bar and the tag text use
        // the text colour, and the tag's GradientDrawable background gets the lighter colour. A
        // background of any other type is left unchanged.
        val bgColor = ContextCompat.getColor(ctx, TagManager.tagBgColorRes(note.tag))
        val textColor = ContextCompat.getColor(ctx, TagManager.tagColorRes(note.tag))
        holder.tagBar.setBackgroundColor(textColor)
        holder.tag.setTextColor(textColor)
        (holder.tag.background as? GradientDrawable)?.setColor(bgColor)

        holder.lockIcon.visibility = if (note.isLocked) View.VISIBLE else View.GONE
        holder.pinIcon.visibility = if (note.isPinned) View.VISIBLE else View.GONE

        // Visual indicator for locked content
        holder.content.alpha = if (note.isLocked) 0.6f else 1f

        // Selection mode
        val selected = note.id in selectedIds
        holder.selectionIndicator.visibility = if (selectionMode) View.VISIBLE else View.GONE
        // The outline is 2.5dp when selected and 0.5dp otherwise, converted to pixels with the
        // screen density and truncated. At density 2.0 this gives 5px or 1px. At density 1.0 it
        // gives 2px or 0px.
        holder.card.strokeColor = ContextCompat.getColor(ctx, if (selected) R.color.primary else R.color.outline)
        holder.card.strokeWidth = if (selected) (2.5f * ctx.resources.displayMetrics.density).toInt() else (0.5f * ctx.resources.displayMetrics.density).toInt()

        // The listeners are set again on every bind, so each captures the note now shown in the
        // reused holder.
        holder.card.setOnClickListener {
            if (selectionMode) toggleSelection(note) else onItemClick(note)
        }
        // Returns true in both modes, so the long press is always consumed, even when selection
        // mode ignores it.
        holder.card.setOnLongClickListener {
            if (!selectionMode) onItemLongClick(note)
            true
        }
    }

    /**
     * Chooses the label by age. A note 150,000 ms old shows 2 minutes. One from earlier the same
     * calendar day shows HH:mm, and older ones show MM-dd HH:mm. A timestamp in the future gives a
     * negative d and takes the first branch.
     */
    private fun formatTime(ts: Long): String {
        val now = System.currentTimeMillis()
        val d = now - ts
        return when {
            d < 60_000L -> "刚刚"
            d < 3_600_000L -> "${d / 60_000L}分钟前"
            isSameDay(ts, now) -> "今天 ${SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ts))}"
            else -> SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(ts))
        }
    }

    /**
     * Compares yyyyMMdd strings, so the day boundary follows the device's default time zone.
     */
    private fun isSameDay(a: Long, b: Long): Boolean {
        val f = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return f.format(Date(a)) == f.format(Date(b))
    }
}
