package com.elrino.quickcapture

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The main screen. It keeps only what the field and the bottom bar show (the search text and the
 * current tab); the notes, tags, account and stats come from the caller, and every action goes back
 * through a callback.
 */
@Composable
fun MainScreen(
    notes: List<Note>,
    tags: List<String>,
    filterTag: String,
    isLoggedIn: Boolean,
    accountName: String,
    uploadLabel: String,
    uploadEnabled: Boolean,
    downloadLabel: String,
    downloadEnabled: Boolean,
    selectionMode: Boolean,
    selectedIds: Set<Long>,
    statsTotal: Int,
    statsTagCounts: Map<String, Int>,
    statsDaily: List<Int>,
    onSearchChange: (String) -> Unit,
    onTagFilterChange: (String) -> Unit,
    onTagManageClick: () -> Unit,
    onNoteClick: (Note) -> Unit,
    onNoteLongClick: (Note) -> Unit,
    onNoteToggleSelect: (Note) -> Unit,
    onToggleSelectAll: () -> Unit,
    onExitSelection: () -> Unit,
    onBatchDelete: () -> Unit,
    onFabClick: () -> Unit,
    onAccountClick: () -> Unit,
    onUploadClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onTrashClick: () -> Unit,
    onSettingsClick: () -> Unit,
) {
    val bg = colorResource(R.color.bg)
    val onSurface = colorResource(R.color.onSurface)
    val onSurfaceVariant = colorResource(R.color.onSurfaceVariant)
    val primary = colorResource(R.color.primary)
    var tab by remember { mutableIntStateOf(0) }
    var query by remember { mutableStateOf("") }

    Column(modifier = Modifier.fillMaxSize().background(bg)) {
        // 账号栏
        Row(
            modifier = Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BasicText(
                text = "闪念速记",
                style = TextStyle(color = onSurface, fontSize = 20.sp, fontWeight = FontWeight.Bold),
            )
            Spacer(modifier = Modifier.width(8.dp))
            if (isLoggedIn) {
                // A long account name is cut short so that the sync buttons keep their room.
                Pill(accountName, Modifier.weight(1f, fill = false), onClick = onAccountClick)
                Pill(uploadLabel, enabled = uploadEnabled, onClick = onUploadClick)
                Pill(downloadLabel, enabled = downloadEnabled, onClick = onDownloadClick)
            } else {
                Spacer(modifier = Modifier.weight(1f))
                Pill("登录", onClick = onAccountClick)
            }
        }

        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            if (tab == 2) {
                StatsView(statsTotal, statsTagCounts, statsDaily)
            } else {
                Column(modifier = Modifier.fillMaxSize()) {
                    if (selectionMode) {
                        Row(
                            modifier = Modifier.fillMaxWidth().background(colorResource(R.color.primaryContainer))
                                .padding(horizontal = 16.dp, vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            BasicText(
                                text = "已选 ${selectedIds.size} 条",
                                modifier = Modifier.weight(1f),
                                style = TextStyle(color = colorResource(R.color.onPrimaryContainer), fontSize = 15.sp),
                            )
                            Pill("全选", onClick = onToggleSelectAll)
                            Pill("删除", color = colorResource(R.color.error), onClick = onBatchDelete)
                            Pill("取消", onClick = onExitSelection)
                        }
                    }
                    BasicTextField(
                        value = query,
                        onValueChange = { query = it; onSearchChange(it) },
                        singleLine = true,
                        textStyle = TextStyle(color = onSurface, fontSize = 15.sp),
                        cursorBrush = SolidColor(primary),
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
                            .clip(RoundedCornerShape(20.dp)).background(colorResource(R.color.bgInput))
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        decorationBox = { field ->
                            if (query.isEmpty()) {
                                BasicText("搜索笔记", style = TextStyle(color = onSurfaceVariant, fontSize = 15.sp))
                            }
                            field()
                        },
                    )
                    // 标签筛选
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                            .padding(horizontal = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        (listOf("全部") + tags).forEach { tag ->
                            Pill(tag, selected = tag == filterTag) { onTagFilterChange(tag) }
                        }
                        Pill("＋ 管理", color = onSurfaceVariant, onClick = onTagManageClick)
                    }
                    if (notes.isEmpty()) {
                        BasicText(
                            text = "还没有笔记，点 ＋ 记下第一条",
                            modifier = Modifier.fillMaxWidth().padding(top = 64.dp),
                            style = TextStyle(color = onSurfaceVariant, fontSize = 14.sp, textAlign = TextAlign.Center),
                        )
                    }
                    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                        // No keys: a note that is pinned moves to the top of the list in view,
                        // rather than the list following the note that was first before.
                        items(notes) { note ->
                            NoteCard(
                                note = note,
                                selectionMode = selectionMode,
                                selected = note.id in selectedIds,
                                onClick = { if (selectionMode) onNoteToggleSelect(note) else onNoteClick(note) },
                                onLongClick = { if (!selectionMode) onNoteLongClick(note) },
                            )
                        }
                        item { Spacer(modifier = Modifier.height(88.dp)) }
                    }
                }
                BasicText(
                    text = "＋",
                    modifier = Modifier.align(Alignment.BottomEnd).padding(20.dp).size(56.dp)
                        .clip(CircleShape).background(colorResource(R.color.fab)).clickable(onClick = onFabClick)
                        .padding(top = 8.dp),
                    style = TextStyle(color = colorResource(R.color.onPrimary), fontSize = 28.sp, textAlign = TextAlign.Center),
                )
            }
        }

        LiquidGlassBottomBar(
            onNavigate = { index ->
                when (index) {
                    1 -> onTrashClick()
                    3 -> onSettingsClick()
                    else -> tab = index
                }
            },
            modifier = Modifier.fillMaxWidth().height(64.dp),
        )
    }
}

/** A rounded text button; a selected one is filled with the primary colour. */
@Composable
private fun Pill(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    selected: Boolean = false,
    color: Color = colorResource(R.color.primary),
    onClick: () -> Unit,
) {
    BasicText(
        text = text,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = modifier.padding(4.dp).clip(RoundedCornerShape(16.dp))
            .background(if (selected) color else Color.Transparent)
            .border(1.dp, color.copy(alpha = if (enabled) 1f else 0.3f), RoundedCornerShape(16.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        style = TextStyle(
            color = if (selected) colorResource(R.color.onPrimary) else color.copy(alpha = if (enabled) 1f else 0.4f),
            fontSize = 13.sp,
        ),
    )
}

@Composable
private fun NoteCard(
    note: Note,
    selectionMode: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    val tagColor = colorResource(TagManager.tagColorRes(note.tag))
    val onSurfaceVariant = colorResource(R.color.onSurfaceVariant)
    val primary = colorResource(R.color.primary)
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clip(shape)
            .background(colorResource(R.color.bgCard))
            .border(if (selected) 2.dp else 1.dp, if (selected) primary else colorResource(R.color.outline), shape)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.width(4.dp).height(72.dp).background(tagColor))
        if (selectionMode) {
            BasicText(
                text = if (selected) "✓" else "",
                modifier = Modifier.padding(start = 12.dp).size(22.dp).clip(CircleShape)
                    .background(if (selected) primary else Color.Transparent)
                    .border(1.dp, primary, CircleShape),
                style = TextStyle(color = colorResource(R.color.onPrimary), fontSize = 14.sp, textAlign = TextAlign.Center),
            )
        }
        Column(modifier = Modifier.weight(1f).padding(12.dp)) {
            BasicText(
                text = if (note.isLocked) "内容已锁定" else AppUtil.stripHtml(note.content),
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    color = if (note.isLocked) onSurfaceVariant else colorResource(R.color.onSurface),
                    fontSize = 15.sp,
                ),
            )
            Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                BasicText(
                    text = note.tag,
                    modifier = Modifier.clip(RoundedCornerShape(8.dp))
                        .background(colorResource(TagManager.tagBgColorRes(note.tag)))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    style = TextStyle(color = tagColor, fontSize = 12.sp),
                )
                BasicText(
                    text = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(note.createdAt)),
                    modifier = Modifier.weight(1f).padding(start = 8.dp),
                    style = TextStyle(color = onSurfaceVariant, fontSize = 12.sp),
                )
                if (note.isPinned) BasicText("📌 置顶", style = TextStyle(color = colorResource(R.color.pinColor), fontSize = 12.sp))
                if (note.isLocked) BasicText(" 🔒", style = TextStyle(fontSize = 12.sp))
            }
        }
    }
}

/** 统计：总数、各标签条数、近 7 天每天的条数（今天在最右）。 */
@Composable
private fun StatsView(total: Int, tagCounts: Map<String, Int>, daily: List<Int>) {
    val onSurface = colorResource(R.color.onSurface)
    val onSurfaceVariant = colorResource(R.color.onSurfaceVariant)
    val primary = colorResource(R.color.primary)
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        BasicText(
            text = "共 $total 条笔记",
            style = TextStyle(color = onSurface, fontSize = 20.sp, fontWeight = FontWeight.Bold),
        )
        tagCounts.forEach { (tag, count) ->
            BasicText(
                text = "$tag  $count",
                modifier = Modifier.padding(top = 8.dp),
                style = TextStyle(color = colorResource(TagManager.tagColorRes(tag)), fontSize = 15.sp),
            )
        }
        BasicText(
            text = "近 7 天",
            modifier = Modifier.padding(top = 24.dp, bottom = 8.dp),
            style = TextStyle(color = onSurfaceVariant, fontSize = 13.sp),
        )
        val max = (daily.maxOrNull() ?: 0).coerceAtLeast(1)
        Row(
            modifier = Modifier.fillMaxWidth().height(140.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Bottom,
        ) {
            daily.forEach { count ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    BasicText(count.toString(), style = TextStyle(color = onSurfaceVariant, fontSize = 12.sp))
                    Box(modifier = Modifier.width(16.dp).height((110 * count / max).dp).background(primary))
                }
            }
        }
    }
}
