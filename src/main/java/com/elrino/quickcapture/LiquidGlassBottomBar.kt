/*
 * Draws a bottom navigation bar with a frosted-glass look over a colourful backdrop, and reports
 * taps as item indexes. The backdrop layer paints a gradient and circles, and the bar's Box
 * renders that layer through vibrancy, blur and lens effects, clipped to its shape. A row of four
 * items sits on top, and each item calls onNavigate with its fixed index; the caller decides what
 * each index opens.
 */
package com.elrino.quickcapture

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy

@Composable
fun LiquidGlassBottomBar(
    onNavigate: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // The layer painted here is only the source that drawBackdrop samples, so these colours show
    // through the bar's effects rather than as its own fill.
    val backdrop = rememberLayerBackdrop {
        drawRect(
            brush = Brush.linearGradient(
                listOf(
                    Color(0xFF0D9488),
                    Color(0xFF2563EB),
                    Color(0xFF7C3AED)
                )
            )
        )
        // Radii and centres are raw pixels, not dp, so the circles keep the same pixel layout on
        // every screen density.
        drawCircle(Color(0xFFFF6B6B), radius = 90f, center = Offset(30f, 20f))
        drawCircle(Color(0xFFFFD93D), radius = 55f, center = Offset(260f, 70f))
        drawCircle(Color(0xFF4D96FF), radius = 80f, center = Offset(480f, 30f))
        drawCircle(Color(0xFF2DD4BF), radius = 45f, center = Offset(620f, 90f))
        // Called last so that any content is drawn above the gradient and circles.
        drawContent()
    }

    // Only the top corners are rounded, since the two-argument RoundedCornerShape leaves bottomEnd
    // and bottomStart at zero. Effect sizes go through toPx so they scale with density. The 16%
    // white surface lightens the glass.
    Box(
        modifier = modifier
            .drawBackdrop(
                backdrop = backdrop,
                shape = { RoundedCornerShape(28.dp, 28.dp) },
                effects = {
                    vibrancy()
                    blur(26f.dp.toPx())
                    lens(24f.dp.toPx(), 48f.dp.toPx())
                },
                onDrawSurface = {
                    drawRect(Color.White.copy(alpha = 0.16f))
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Indexes 0 to 3 follow the visual left-to-right order.
            GlassNavItem("📝", "笔记", 0, onNavigate)
            GlassNavItem("🗑", "回收站", 1, onNavigate)
            GlassNavItem("📊", "统计", 2, onNavigate)
            GlassNavItem("⚙", "设置", 3, onNavigate)
        }
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.GlassNavItem(
    icon: String,
    label: String,
    index: Int,
    onNavigate: (Int) -> Unit
) {
    // fillMaxHeight makes the whole bar height of each item tappable, not just the icon and label.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .clickable { onNavigate(index) },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BasicText(icon, style = TextStyle(fontSize = 20.sp))
        BasicText(
            label,
            style = TextStyle(
                color = Color(0xFF1F2937),
                fontSize = 11.sp
            )
        )
    }
}
