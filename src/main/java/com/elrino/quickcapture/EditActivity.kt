/*
 * Creates or edits one note, held as HTML, with character formatting, a tag picked from chips, and
 * an optional password lock stored as a hash. On start it either loads the note named by the
 * "note_id" extra and parses its HTML into spans, or fills a new note from shared text. Save turns
 * the spans back into HTML, inserts or updates the note, and syncs its lock state when logged in.
 * Toolbar buttons toggle spans on a selection, or with no selection flip typing modes that a
 * TextWatcher applies to newly typed text. The companion object builds the password field and the
 * unlock prompt for locked notes.
 */
package com.elrino.quickcapture

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.Spannable
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elrino.quickcapture.databinding.ActivityEditBinding

class EditActivity : AppCompatActivity() {

    private lateinit var b: ActivityEditBinding
    private val repo by lazy { NoteRepository(this) }
    /**
     * Zero means a new note; save replaces it with the id returned by insert.
     */
    private var noteId = 0L
    /**
     * Null means unlocked; lock and unlock only change this field, and nothing is stored until
     * save.
     */
    private var currentLockHash: String? = null
    /**
     * Kept in step with tagChips: index i names chip i.
     */
    private val tagNames = mutableListOf<String>()
    private val tagChips = mutableListOf<Chip>()

    /**
     * Typing modes, used only when text is typed with no selection active.
     */
    private var isBold = false
    private var isItalic = false
    private var isUnderline = false
    private var isStrike = false
    private var isMono = false
    /**
     * Set in beforeTextChanged and used in afterTextChanged: where the edit starts and how many
     * characters it inserts.
     */
    private var pendingFmtStart = -1
    private var pendingFmtCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtil.applyNightMode(this)
        super.onCreate(savedInstanceState)
        b = ActivityEditBinding.inflate(layoutInflater)
        setContentView(b.root)
        ApiClient.init(this)
        b.etContent.movementMethod = FlingMovementMethod.getInstance()
        noteId = intent.getLongExtra("note_id", 0)
        // Must run before the note is loaded, because selectChip looks tags up in tagNames.
        setupTagChips()

        b.etContent.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Whitespace-only content counts as empty, so it cannot be saved.
                val empty = s.isNullOrBlank()
                b.btnSave.isEnabled = !empty; b.btnSave.alpha = if (empty) 0.3f else 1f
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })
        // Starts disabled; the setText calls below run through the watcher above and re-enable
        // Save when they insert non-blank text.
        b.btnSave.isEnabled = false; b.btnSave.alpha = 0.3f

        if (noteId > 0) {
            b.tvTitle.text = getString(R.string.edit_note)
            // If the id has no stored note, the editor stays empty and unlocked, but save still
            // takes the update path with this id.
            repo.getById(noteId)?.let { setContent(it.content); selectChip(it.tag); currentLockHash = it.lockedHash; updateLockIcon() }
        } else {
            // The "shared_text" extra wins over EXTRA_TEXT when both are present.
            val shared = intent.getStringExtra("shared_text") ?: intent.getStringExtra(Intent.EXTRA_TEXT)
            if (!shared.isNullOrBlank()) b.etContent.setText(shared)
            updateLockIcon()
        }

        // 格式工具条
        b.btnFmt.setOnClickListener { b.fmtToolbar.visibility = if (b.fmtToolbar.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
        b.btnBold.setOnClickListener { toggleFormat("bold") }
        b.btnItalic.setOnClickListener { toggleFormat("italic") }
        b.btnUnderline.setOnClickListener { toggleFormat("underline") }
        b.btnStrike.setOnClickListener { toggleFormat("strike") }
        b.btnMono.setOnClickListener { toggleFormat("mono") }
        b.btnClearFmt.setOnClickListener { clearAllFormatting() }
        b.btnLock.setOnClickListener { toggleLock() }
        b.btnBack.setOnClickListener { finish() }
        b.btnSave.setOnClickListener { save() }

        // 键盘输入自动应用格式
        b.etContent.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Example: typing one character at offset 5 gives start 5 and after 1, so
                // afterTextChanged styles [5, 6). This watcher is added after the initial load, so
                // loaded or shared text is not styled by it.
                pendingFmtStart = start; pendingFmtCount = after
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                if (s == null || pendingFmtCount <= 0) return
                // With no mode active the pending count is cleared, so a later edit cannot reuse a
                // stale range.
                if (!isBold && !isItalic && !isUnderline && !isStrike && !isMono) { pendingFmtCount = 0; return }
                // Clamped to the text bounds before any span is set.
                val start = pendingFmtStart.coerceAtLeast(0)
                val end = (pendingFmtStart + pendingFmtCount).coerceAtMost(s.length)
                if (end > start) applyActiveSpans(s, start, end)
                pendingFmtCount = 0
            }
        })

        // The Done action saves the note.
        b.etContent.setOnEditorActionListener { _, actionId, _ -> if (actionId == EditorInfo.IME_ACTION_DONE) { save(); true } else false }
        b.etContent.postDelayed({
            b.etContent.requestFocus()
            // The keyboard is shown only for new notes; an existing note just gets focus after the
            // 200 ms delay.
            if (noteId == 0L) (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(b.etContent, InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    }

    /**
     * When this activity receives another intent, shared text is appended to the current content
     * instead of replacing it, and note_id is not read again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val shared = intent.getStringExtra("shared_text") ?: intent.getStringExtra(Intent.EXTRA_TEXT)
        if (!shared.isNullOrBlank()) b.etContent.append(shared)
    }

    private fun updateLockIcon() {
        b.btnLock.setImageResource(if (currentLockHash != null) R.drawable.ic_lock else R.drawable.ic_lock_open)
    }

    /**
     * Unlocking compares the SHA-256 of the entered password with the held hash; a wrong password
     * leaves the lock in place.
     */
    private fun toggleLock() {
        if (currentLockHash != null) {
            showPasswordDialog("输入密码以解锁") { password ->
                if (currentLockHash == AppUtil.sha256(password)) {
                    currentLockHash = null; updateLockIcon()
                    Toast.makeText(this, "已解锁", Toast.LENGTH_SHORT).show()
                } else Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show()
            }
        } else showSetPasswordDialog()
    }

    private fun showSetPasswordDialog() {
        val input = buildPasswordInput(this, "设置密码（留空 = 取消锁定）")
        MaterialAlertDialogBuilder(this).setTitle("设定锁定密码").setMessage("之后查看或编辑这篇笔记需要输入此密码")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                val pw = input.text.toString().trim()
                // A blank entry, after trimming, leaves the note unlocked. Trimming here matches
                // the trim in the unlock prompts, so spaces at either end never count.
                if (pw.isNotEmpty()) { currentLockHash = AppUtil.sha256(pw); updateLockIcon(); Toast.makeText(this, "已加锁", Toast.LENGTH_SHORT).show() }
            }
            .setNegativeButton("取消", null).show()
    }

    private fun setContent(html: String) {
        // FROM_HTML_MODE_LEGACY on Android N and later, the deprecated single-argument form before
        // that.
        val sp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) else @Suppress("DEPRECATION") Html.fromHtml(html)
        b.etContent.setText(stripParagraphSpans(sp))
    }

    /** 移除段落级样式（AlignmentSpan等），只留字符级样式 */
    private fun stripParagraphSpans(spanned: Spanned): android.text.Spanned {
        // Spans are removed in place; text that is not Spannable comes back unchanged.
        if (spanned !is Spannable) return spanned
        val spans = spanned.getSpans(0, spanned.length, android.text.style.ParagraphStyle::class.java)
        for (span in spans) spanned.removeSpan(span)
        return spanned
    }

    // ═══════════════ 格式工具条 ═══════════════

    private fun hasSelection(): Boolean {
        return b.etContent.selectionStart < b.etContent.selectionEnd
    }

    private fun toggleFormat(type: String) {
        if (hasSelection()) applyToSelection(type) else toggleMode(type)
    }

    private fun applyToSelection(type: String) {
        val s = b.etContent.selectionStart; val e = b.etContent.selectionEnd
        val sp = b.etContent.text
        // Guards against the selection collapsing between hasSelection and this read.
        if (s >= e) return
        when (type) {
            "bold" -> toggleStyleSpan(sp, s, e, android.graphics.Typeface.BOLD)
            "italic" -> toggleStyleSpan(sp, s, e, android.graphics.Typeface.ITALIC)
            "underline" -> toggleUnderlineSpan(sp, s, e)
            "strike" -> toggleStrikeSpan(sp, s, e)
            "mono" -> toggleMonoSpan(sp, s, e)
        }
    }

    private fun toggleStyleSpan(sp: Spannable, s: Int, e: Int, style: Int) {
        // getSpans returns any span overlapping [s, e). If one has this exact style, each such
        // span is removed whole, including any part outside the selection; otherwise one new span
        // covers exactly [s, e). A BOLD_ITALIC span matches neither BOLD nor ITALIC.
        val ex = sp.getSpans(s, e, StyleSpan::class.java)
        if (ex.any { it.style == style }) ex.filter { it.style == style }.forEach { sp.removeSpan(it) }
        else sp.setSpan(StyleSpan(style), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun toggleUnderlineSpan(sp: Spannable, s: Int, e: Int) {
        val ex = sp.getSpans(s, e, UnderlineSpan::class.java)
        // Same toggle as style spans, but any UnderlineSpan counts.
        if (ex.isNotEmpty()) ex.forEach { sp.removeSpan(it) }
        else sp.setSpan(UnderlineSpan(), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun toggleStrikeSpan(sp: Spannable, s: Int, e: Int) {
        val ex = sp.getSpans(s, e, StrikethroughSpan::class.java)
        if (ex.isNotEmpty()) ex.forEach { sp.removeSpan(it) }
        else sp.setSpan(StrikethroughSpan(), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun toggleMonoSpan(sp: Spannable, s: Int, e: Int) {
        // Any TypefaceSpan counts as mono, whatever its family.
        val ex = sp.getSpans(s, e, TypefaceSpan::class.java)
        if (ex.isNotEmpty()) ex.forEach { sp.removeSpan(it) }
        else sp.setSpan(TypefaceSpan("monospace"), s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Flips the mode flag and recolours its button to show the new state.
     */
    private fun toggleMode(type: String) {
        when (type) {
            "bold" -> { isBold = !isBold; highlightBtn(b.btnBold, isBold) }
            "italic" -> { isItalic = !isItalic; highlightBtn(b.btnItalic, isItalic) }
            "underline" -> { isUnderline = !isUnderline; highlightBtn(b.btnUnderline, isUnderline) }
            "strike" -> { isStrike = !isStrike; highlightBtn(b.btnStrike, isStrike) }
            "mono" -> { isMono = !isMono; highlightBtn(b.btnMono, isMono) }
        }
    }

    private fun highlightBtn(btn: TextView, active: Boolean) {
        btn.setTextColor(getColor(if (active) R.color.primary else R.color.onSurface))
    }

    private fun applyActiveSpans(s: android.text.Editable, start: Int, end: Int) {
        // Each insertion gets its own new span objects, and EXCLUSIVE_EXCLUSIVE keeps them from
        // growing when text is later typed at their edges.
        if (isBold) s.setSpan(StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (isItalic) s.setSpan(StyleSpan(android.graphics.Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (isUnderline) s.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (isStrike) s.setSpan(StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (isMono) s.setSpan(TypefaceSpan("monospace"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun clearAllFormatting() {
        if (hasSelection()) {
            val s = b.etContent.selectionStart; val e = b.etContent.selectionEnd
            val sp = b.etContent.text
            // Only the four span types the toolbar creates are removed; others, such as links,
            // stay. Spans that overlap the selection are removed whole.
            sp.getSpans(s, e, Any::class.java).forEach {
                if (it is StyleSpan || it is UnderlineSpan || it is StrikethroughSpan || it is TypefaceSpan) sp.removeSpan(it)
            }
        } else {
            // With no selection only the typing modes are reset; text already formatted keeps its
            // spans.
            isBold = false; isItalic = false; isUnderline = false; isStrike = false; isMono = false
            highlightBtn(b.btnBold, false); highlightBtn(b.btnItalic, false)
            highlightBtn(b.btnUnderline, false); highlightBtn(b.btnStrike, false); highlightBtn(b.btnMono, false)
        }
    }

    private fun showPasswordDialog(title: String, onOk: (String) -> Unit) {
        // The password is trimmed before onOk gets it.
        val input = buildPasswordInput(this, "输入密码")
        MaterialAlertDialogBuilder(this).setTitle(title).setView(input)
            .setPositiveButton("确定") { _, _ -> onOk(input.text.toString().trim()) }
            .setNegativeButton("取消", null).show()
    }

    // ═══════════════ 标签 ═══════════════

    private fun setupTagChips() {
        // Clearing first lets this run again without duplicating chips.
        b.chipGroup.removeAllViews(); tagNames.clear(); tagChips.clear()
        val tags = TagManager.getTags(this)
        val density = resources.displayMetrics.density
        tags.forEach { tag ->
            val chip = Chip(this).apply {
                text = tag; isCheckable = true; isCheckedIconVisible = true; chipStrokeWidth = 1f
                textSize = 13f
                val color = ContextCompat.getColor(this@EditActivity, TagManager.tagColorRes(tag))
                chipStrokeColor = android.content.res.ColorStateList.valueOf(color)
                setTextColor(color)
                checkedIconTint = android.content.res.ColorStateList.valueOf(color)
                // The 8 dp end margin is scaled by density, e.g. 8 × 2.75 → 22 px.
                layoutParams = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { marginEnd = (8f * density).toInt() }
            }
            tagNames.add(tag); tagChips.add(chip); b.chipGroup.addView(chip)
        }
        // The last tag is checked by default; when editing, selectChip then checks the note's
        // stored tag.
        tagChips.lastOrNull()?.isChecked = true
    }

    private fun selectChip(tag: String) { val i = tagNames.indexOf(tag); if (i >= 0) tagChips[i].isChecked = true }
    /**
     * The first checked chip wins. Otherwise it falls back to the last tag, then to a fixed
     * default name when there are no tags.
     */
    private fun getSelectedTag(): String { val i = tagChips.indexOfFirst { it.isChecked }; return if (i >= 0) tagNames[i] else tagNames.lastOrNull() ?: "随手" }

    // ═══════════════ 保存 ═══════════════

    private fun save() {
        // Html.toHtml writes non-ASCII characters as numeric entities, and decodeEntities turns
        // them back. For example, "中" is written as &#20013; and restored to "中".
        val content = decodeEntities(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.toHtml(b.etContent.text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
            else @Suppress("DEPRECATION") Html.toHtml(b.etContent.text)
        )
        val tag = getSelectedTag()
        if (noteId > 0) {
            repo.update(Note(id = noteId, content = content, tag = tag,
                lockedHash = currentLockHash))
        } else {
            val id = repo.insert(Note(content = content, tag = tag,
                lockedHash = currentLockHash))
            // If insert returns zero or less, noteId stays 0, and the sync lookup below finds
            // nothing for that id.
            noteId = if (id > 0) id else noteId
        }
        // 若用户已登录，立即尝试同步锁定状态到云端
        if (ApiClient.isLoggedIn()) {
            // The note is read back from the repository, so the synced copy has the stored fields
            // and not just those set here.
            repo.getById(noteId)?.let { ApiClient.syncNoteLockStatus(it) }
        }
        setResult(RESULT_OK); finish()
    }

    private fun decodeEntities(html: String): String {
        // Only decimal numeric entities are decoded; hex and named entities such as &amp; stay as
        // written. Code points above 0xFFFF become surrogate pairs, e.g. &#128512; gives two
        // chars. A number too long for Int fails toIntOrNull; that match is skipped and appendTail
        // copies it unchanged.
        val m = java.util.regex.Pattern.compile("&#(\\d+);").matcher(html)
        val sb = StringBuffer()
        while (m.find()) m.group(1)?.toIntOrNull()?.let { m.appendReplacement(sb, if (it <= 0xFFFF) it.toChar().toString() else String(Character.toChars(it))) }
        m.appendTail(sb)
        return sb.toString()
    }

    companion object {
        /**
         * Unlocked notes open at once. Locked ones open only if the repository accepts the trimmed
         * password; cancelling does nothing.
         */
        fun verifyAndOpen(ctx: androidx.appcompat.app.AppCompatActivity, repo: NoteRepository, note: Note, onUnlocked: () -> Unit) {
            if (!note.isLocked) { onUnlocked(); return }
            val input = buildPasswordInput(ctx, "请输入密码")
            MaterialAlertDialogBuilder(ctx).setTitle("🔒 笔记已锁定").setView(input)
                .setPositiveButton("解锁") { _, _ ->
                    if (repo.checkLockPassword(note.id, input.text.toString().trim())) onUnlocked()
                    else Toast.makeText(ctx, "密码错误", Toast.LENGTH_SHORT).show()
                }
                .setNegativeButton("取消", null)
                .setOnCancelListener {}
                .show()
        }

        /**
         * A single-line masked field with an eye icon on the right; a tap on the icon shows or
         * hides the text.
         */
        fun buildPasswordInput(ctx: Context, hint: String): EditText {
            val d = ctx.resources.displayMetrics.density
            val et = EditText(ctx).apply {
                this.hint = hint; setSingleLine()
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                setPadding((16f * d).toInt(), (12f * d).toInt(), (16f * d).toInt(), (12f * d).toInt())
                background = ContextCompat.getDrawable(ctx, R.drawable.bg_input_field)
                textSize = 15f
                setTextColor(ContextCompat.getColor(ctx, R.color.onSurface))
                setHintTextColor(ContextCompat.getColor(ctx, R.color.onSurfaceVariant))
                compoundDrawablePadding = (8f * d).toInt()
            }
            setEyeIcon(ctx, et, visible = false)
            et.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    // Index 2 of compoundDrawables is the right-hand drawable.
                    val right = et.compoundDrawables[2]
                    if (right != null) {
                        // The tap zone is measured in from the right edge. Example: a 48 px icon,
                        // 16 px drawable padding and 32 px end padding give the rightmost 96 px.
                        val tap = right.bounds.width() + et.compoundDrawablePadding + et.paddingEnd
                        if (event.x >= et.width - tap) {
                            togglePasswordVisibility(ctx, et)
                            // Consuming the touch keeps the tap from also moving the cursor.
                            return@setOnTouchListener true
                        }
                    }
                }
                false
            }
            return et
        }

        fun setEyeIcon(ctx: Context, et: EditText, visible: Boolean) {
            et.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                if (visible) R.drawable.ic_eye_on else R.drawable.ic_eye_off, 0)
            // The icon is tinted after it is set, since each call loads a new drawable.
            et.compoundDrawables[2]?.setTint(ContextCompat.getColor(ctx, R.color.onSurfaceVariant))
        }

        fun togglePasswordVisibility(ctx: Context, et: EditText) {
            // Only the variation bits are compared, so the class bits do not affect the test.
            val isVisible = (et.inputType and InputType.TYPE_MASK_VARIATION) ==
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            // Saved so the caret returns to the same place after inputType changes.
            val pos = et.selectionEnd
            et.inputType = if (isVisible) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
            setEyeIcon(ctx, et, visible = !isVisible)
            et.setSelection(pos)
        }
    }
}
