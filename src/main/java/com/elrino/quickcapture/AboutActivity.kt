/*
 * Builds the about screen in Compose: a fixed top bar with a back icon and title, then a
 * scrollable body with the app icon, name, version and tagline, a bordered card of four menu rows,
 * and a footer line. AboutScreen keeps no state of its own. It reads six colors from resources and
 * passes them down, so AboutRow and AboutDivider take colors as parameters instead of reading
 * resources themselves. Every action is a lambda supplied by the caller, so navigation, opening
 * the website and update checks all happen outside this code.
 */
package com.elrino.quickcapture

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The caller passes the version without a leading v, because the header and the first row both
 * prepend one; for example "1.2.0" shows as "v1.2.0" in both places.
 */
@Composable
fun AboutScreen(
    version: String,
    onBack: () -> Unit,
    onOpenWebsite: () -> Unit,
    onUpdateLog: () -> Unit,
    onCheckUpdate: () -> Unit,
) {
    // All colors are resolved once here and handed to the helpers, so every part of the screen
    // uses the same resource values.
    val bg = colorResource(R.color.bg)
    val cardBg = colorResource(R.color.bgCard)
    val onSurface = colorResource(R.color.onSurface)
    val onSurfaceVariant = colorResource(R.color.onSurfaceVariant)
    val primary = colorResource(R.color.primary)
    val outline = colorResource(R.color.outline)

    // The outer column stacks the top bar above the scroll area, and only the inner column
    // scrolls, so the bar stays pinned while the content moves.
    Column(
        modifier = Modifier.fillMaxSize().background(bg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Clickable comes before padding, so the whole 40dp box is the touch target while the icon
        // draws inside the 8dp inset, which leaves 24dp for the glyph.
        Image(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = "返回",
            modifier = Modifier
                .size(40.dp)
                .clickable(onClick = onBack)
                .padding(8.dp),
            colorFilter = ColorFilter.tint(onSurface),
        )
        Spacer(modifier = Modifier.width(4.dp))
        BasicText(
            text = "关于软件",
            style = TextStyle(color = onSurface, fontSize = 18.sp, fontWeight = FontWeight.Bold),
        )
    }
    // verticalScroll lets this column's content grow taller than the space below the bar, and
    // content that overflows scrolls under the pinned bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 32.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The same 22dp rounded shape is used for both clip and border, so the outline follows
            // the cut corners of the icon exactly.
            Image(
                painter = painterResource(R.mipmap.ic_launcher),
                contentDescription = null,
                modifier = Modifier
                    .size(92.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .border(1.dp, outline, RoundedCornerShape(22.dp)),
            )
            Spacer(modifier = Modifier.height(16.dp))
            BasicText(
                text = "闪念速记",
                style = TextStyle(color = onSurface, fontSize = 24.sp, fontWeight = FontWeight.Bold),
            )
            Spacer(modifier = Modifier.height(6.dp))
            BasicText(
                text = "版本 v$version",
                style = TextStyle(color = onSurfaceVariant, fontSize = 14.sp),
            )
            Spacer(modifier = Modifier.height(12.dp))
            BasicText(
                text = "下拉就记，说完就存",
                style = TextStyle(color = onSurfaceVariant, fontSize = 13.sp),
            )
        }

        // 分组列表：行式菜单 + 分隔线
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(cardBg)
                .border(1.dp, outline, RoundedCornerShape(16.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This is the only row without onClick, so AboutRow turns off its click handling and
            // it shows as a static value row.
            AboutRow(
                icon = R.drawable.ic_info,
                title = "当前版本",
                value = "v$version",
                onSurface = onSurface,
                onSurfaceVariant = onSurfaceVariant,
            )
            // Dividers sit only between rows, with none before the first row or after the last, so
            // the card's own border closes the ends.
            AboutDivider(outline)
            // This row has both a value and onClick. AboutRow checks the value branch first, so it
            // shows the value text and no arrow, but the row can still be tapped.
            AboutRow(
                icon = R.drawable.ic_language,
                title = "官方网站",
                value = "www.notes-app.example",
                onSurface = onSurface,
                onSurfaceVariant = onSurfaceVariant,
                onClick = onOpenWebsite,
            )
            AboutDivider(outline)
            // The value is null and onClick is set, so AboutRow draws the › arrow in the trailing
            // slot.
            AboutRow(
                icon = R.drawable.ic_announcement,
                title = "更新公告",
                value = null,
                onSurface = onSurface,
                onSurfaceVariant = onSurfaceVariant,
                onClick = onUpdateLog,
            )
            AboutDivider(outline)
            AboutRow(
                icon = R.drawable.ic_refresh,
                title = "检查更新",
                value = null,
                onSurface = onSurface,
                onSurfaceVariant = onSurfaceVariant,
                onClick = onCheckUpdate,
            )
        }

        // The footer comes after the card inside the scrolling column, so it scrolls with the
        // content instead of staying at the bottom of the screen.
        BasicText(
            text = "© 2026 闪念速记 · 你的念头捕手",
            modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
            style = TextStyle(color = onSurfaceVariant, fontSize = 12.sp, textAlign = TextAlign.Center),
        )
    }
    }
}

/**
 * Lays out a 32dp circular icon badge, the title, a weighted spacer, and then a trailing value or
 * arrow, chosen from value and onClick.
 */
@Composable
private fun AboutRow(
    icon: Int,
    title: String,
    value: String?,
    onSurface: Color,
    onSurfaceVariant: Color,
    onClick: (() -> Unit)? = null,
) {
    // When onClick is null the modifier still needs a lambda, so an empty one is passed with
    // enabled set to false, which gives no ripple and no tap. Clickable comes before padding, so
    // the full row width responds.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickable(enabled = onClick != null, onClick = onClick ?: {})
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The badge background is onSurfaceVariant at 12% alpha, so it matches the icon's tint
        // without needing a separate color resource.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(onSurfaceVariant.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                colorFilter = ColorFilter.tint(onSurfaceVariant),
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        BasicText(
            text = title,
            style = TextStyle(color = onSurface, fontSize = 15.sp),
        )
        // The weighted spacer takes all the free width and pushes the trailing element against the
        // right padding.
        Spacer(modifier = Modifier.weight(1f))
        // A value takes priority over the arrow. A row with a value shows only the value, and a
        // row with neither a value nor onClick shows nothing in the trailing slot.
        if (value != null) {
            // 纯值行（版本、官方地址）
            BasicText(
                text = value,
                style = TextStyle(color = onSurfaceVariant, fontSize = 13.sp),
            )
        } else if (onClick != null) {
            // 导航行：右箭头
            BasicText(
                text = "›",
                style = TextStyle(color = onSurfaceVariant.copy(alpha = 0.5f), fontSize = 20.sp),
            )
        }
    }
}

/**
 * The 60dp start inset equals the row's 16dp padding plus the 32dp badge plus the 12dp spacer, so
 * each line starts under the title text and not under the icon.
 */
@Composable
private fun AboutDivider(outline: Color) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 60.dp)
            .height(1.dp)
            .background(outline.copy(alpha = 0.6f)),
    )
}
